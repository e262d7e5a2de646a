/*
 * A drop-down selector: a framed field shows the chosen item's text, and opening it adds a
 * scrollable list of items beneath the field, making the widget taller. layout() works out heights
 * from the fonts and the item count, setPosition places the list, and paint draws the field, the
 * list, a ScrollBar when items overflow, and the soft-key labels. Keys and pointer events move the
 * highlight, scroll, and close the list. Closing either keeps the highlighted item and reports it
 * to the ChangeListener, or restores the index saved in pendingIndex. Layout, position, scrolling
 * and item changes run under the inherited lock.
 */
package unnamed;

import java.util.Vector;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;

public final class ChoiceBox extends Widget implements IndexListener {
  private static String selectLabel;
  private static String cancelLabel;
  private String title = null;
  private ScrollBar scrollBar = new ScrollBar(this);

  /**
   * -1 means nothing is selected. addItem sets it to 0 for the first item and clearItems sets it
   * back to -1; paint, getSelectedItem and the key handling all test for -1.
   */
  private int selectedIndex = -1;
  private Vector items = new Vector();
  private boolean expanded = false;
  private int baseHeight;
  private int listHeight;
  private int contentHeight;
  private int scrollBarX;
  /**
   * Vertical shift of the rows, kept at or below 0, where 0 puts the first item at the top;
   * scrollBy clamps it to no lower than listHeight - contentHeight.
   */
  private int scrollOffset;
  private int listY;
  private int lastPointerY;
  private int itemHeight;
  /**
   * Index saved at the last open or close; cancelling copies it back into selectedIndex, which
   * undoes any browsing done with keys or taps.
   */
  private int pendingIndex;
  private ChangeListener changeListener = null;

  public ChoiceBox(Screen owner) {
    super(owner);
  }

  public ChoiceBox(Screen owner, String title) {
    super(owner);
    padX = 5;
    padY = 4;
    this.title = title;
    label = title;
  }

  protected final void layout(int width, int height) {
    synchronized (lock) {
      this.width = width;
      layout();
      laidOut = true;
    }
  }

  /**
   * With a 12-pixel font and padY 4 and no title: itemHeight is 14 and the closed height is 12 + 8
   * + 8 = 28. When open, the list height is added to height, while baseHeight keeps the closed
   * value.
   */
  private void layout() {
    itemHeight = AppDisplay.font.getHeight() + 2;
    height = AppDisplay.font.getHeight() + 8 + 2 * padY;
    if (title != null) {
      height += AppDisplay.titleFont.getHeight();
    }
    baseHeight = height;
    if (expanded) {
      listHeight = (owner.screenHeight - baseHeight) / 2 - 2 * padY;
      // Rounds the space down to whole rows, then adds padding and frame margin. For example, on a
      // 320-pixel screen (320 - 28) / 2 - 8 = 138, which rounds to 126 (9 rows) and becomes 138
      // again. With 5 items, contentHeight is 82, so the list shrinks to 82.
      listHeight = listHeight / itemHeight * itemHeight + 2 * padY + 4;
      contentHeight = items.size() * itemHeight + 2 * padY + 4;
      listHeight = listHeight > contentHeight ? contentHeight : listHeight;
      height += listHeight;
      // The scroll bar's x is relative to the widget. When rows overflow it moves 4 more pixels
      // left, which also narrows the row clip that paint sets to scrollBarX - 16.
      scrollBarX = width - 8;
      if (contentHeight > listHeight) {
        scrollBarX -= 4;
      }
    }
  }

  protected final void setPosition(int x, int y) {
    synchronized (lock) {
      super.setPosition(x, y);
      // The list frame starts 4 pixels above the field's bottom, overlapping its margin; paint and
      // pointerReleased both measure rows from listY.
      listY = y + baseHeight - 4;
    }
  }

  protected final void setFocused(boolean focused) {
    super.setFocused(focused);
    // Losing focus while open acts as a cancel: the saved index comes back and nothing is
    // reported.
    if (!focused && expanded) {
      selectedIndex = pendingIndex;
      setExpanded(false);
    }
  }

  private void scrollToSelection() {
    int off;
    int baseY = y + baseHeight - padY;

    // y + baseHeight is the top of the first visible row. Example: rows of 14, listHeight 138,
    // padY 4, selectedIndex 10 and offset 0. The row spans top+140 to top+154, past the limit
    // top+130, so the offset becomes -24. A row above the top instead lifts the offset to -index *
    // itemHeight.
    if ((off = baseY + padY + scrollOffset + selectedIndex * itemHeight) < baseY + padY) {
      scrollOffset += baseY + padY - off;
    }
    else if (off + itemHeight > baseY + listHeight - padY) {
      scrollOffset -= off + itemHeight - (baseY + listHeight - padY);
    }
    if (expanded && contentHeight > listHeight) {
      scrollBar.setOffset(scrollOffset);
    }
  }

  /**
   * Moves the highlight only; it neither closes the list nor notifies the listener.
   */
  private void select(int index) {
    if (index >= 0 && index < items.size()) {
      selectedIndex = index;
      scrollToSelection();
      refreshIfVisible();
    }
    else {
      throw new RuntimeException("Index out of bounds.");
    }
  }

  private void fireSelected(int index) {
    if (changeListener != null) {
      changeListener.onItemSelected(index);
    }
  }

  private void setExpanded(boolean expanded) {
    // A box with no selection never opens; closing is always allowed.
    if (expanded && selectedIndex == -1) {
      return;
    }
    this.expanded = expanded;
    layout();
    // pendingIndex is taken on both opening and closing, so a cancel returns to the state at the
    // last change.
    pendingIndex = selectedIndex;
    if (expanded) {
      scrollToSelection();
    }
    owner.invalidate();
    owner.refresh();
  }

  public final void scrollBy(int delta) {
    if (AppDisplay.activeWidget != this) {
      return;
    }
    synchronized (lock) {
      scrollOffset += delta;
      // Clamps the offset to [listHeight - contentHeight, 0]. For example, with content 208 and
      // list 138 the range is [-70, 0].
      if (scrollOffset > 0) {
        scrollOffset = 0;
      }
      else if (scrollOffset + contentHeight < listHeight) {
        scrollOffset = listHeight - contentHeight;
      }
      scrollBar.setOffset(scrollOffset);
    }
    refreshIfVisible();
  }

  protected final void paint(Graphics g, boolean full) {
    int itemY;
    int i;

    // Nothing is drawn until layout(int, int) has set the sizes.
    if (!laidOut) {
      return;
    }
    int yy = y + 4;
    int ih = baseHeight - 8;
    // clipRect intersects with the existing clip, so the row clip set further down narrows this
    // one further.
    g.clipRect(x, y, width, height);
    if (title != null) {
      if (full) {
        g.setColor(Theme.colorLabel);
        g.setFont(AppDisplay.titleFont);
        g.drawString(title, x + 4, y + 3, Graphics.TOP | Graphics.LEFT);
      }
      yy += AppDisplay.titleFont.getHeight();
      ih -= AppDisplay.titleFont.getHeight();
    }
    AppDisplay.drawFrame(g, Theme.listBgImage, x + 4, yy, width - 8, ih);
    g.setFont(AppDisplay.font);
    g.setColor(Theme.colorListText);
    if (selectedIndex != -1) {
      g.drawString(items.elementAt(selectedIndex).toString(), x + 4 + padX, yy + padY,
          Graphics.TOP | Graphics.LEFT);
    }
    if (expanded) {
      AppDisplay.drawFrame(g, Theme.dropListImage, x + 4, listY, width - 8, listHeight);
      if (contentHeight > listHeight) {
        scrollBar.layout(x + scrollBarX, listY, listHeight - 2, listHeight, contentHeight,
            scrollOffset);
        scrollBar.paint(g);
      }
      g.setColor(Theme.colorListSelect);
      g.clipRect(x + 12, listY + padY, scrollBarX - 16, listHeight - 2 * padY);
      // Rows start at listY + padY shifted by scrollOffset. Rows scrolled above the top are still
      // drawn but cut off by the clip, and the loop stops at the first row whose top passes the
      // bottom padding.
      for (itemY = listY + scrollOffset + padY, i = 0; i < items.size()
          && itemY <= listY + listHeight - padY; itemY += itemHeight, i++) {
        if (i == selectedIndex) {
          AppDisplay.drawHighlight(g, x + 12, itemY, scrollBarX - 16, itemHeight);
        }
        g.drawString(items.elementAt(i).toString(), x + 12 + padX, itemY + itemHeight - 1,
            Graphics.BOTTOM | Graphics.LEFT);
      }
      // The soft-key labels are drawn only while the list is open.
      display.drawSoftKeys(g, selectLabel, cancelLabel);
    }
  }

  protected final boolean pointerPressed(int x, int y) {
    lastPointerY = y;
    return false;
  }

  /**
   * The hit tests are checked in order: an active scroll-bar drag, the scroll-bar strip, the field
   * itself, then the list rows.
   */
  protected final boolean pointerReleased(int x, int y) {
    lastPointerY = y;
    if (AppDisplay.activeWidget == this) {
      scrollBar.release(y);
      return true;
    }
    else if (expanded && x > this.x + scrollBarX - 2 && x < this.x + scrollBarX - 2 + 4) {
      scrollBar.press(y);
      return true;
    }
    else if (x > this.x + 4 && x < this.x + width - 4
        && y < this.y + baseHeight - 4
        && y > this.y + baseHeight - 2 * padY - AppDisplay.font.getHeight() - 4) {
      // Closing by tapping the field is a cancel: the saved index is restored and the listener is
      // not called.
      if (expanded) {
        selectedIndex = pendingIndex;
      }
      setExpanded(!expanded);
      return true;
    }
    else if (x > this.x + 12 && x < this.x + width - 24 && y > listY + padY
      && y < listY + listHeight - padY) {
      // Adding itemHeight before dividing and then subtracting 1 rounds negative values down
      // rather than toward zero. For example, 30 pixels below the first row's top gives (30 + 14)
      // / 14 - 1 = 2, and 5 pixels above it gives -1 instead of 0.
      int index = (y - padY - listY - scrollOffset + itemHeight) / itemHeight - 1;
      // Tapping the already highlighted row confirms it: the list closes and the listener gets the
      // index.
      if (selectedIndex == index) {
        setExpanded(false);
        fireSelected(selectedIndex);
        return true;
      }
      if (index >= 0 && index < items.size()) {
        select(index);
        return true;
      }
    }
    return false;
  }

  protected final boolean pointerDragged(int x, int y) {
    if (expanded) {
      if (AppDisplay.activeWidget == this) {
        scrollBar.dragTo(y);
        return true;
      }
      else if (y - lastPointerY > AppDisplay.dragThreshold
          || y - lastPointerY < -AppDisplay.dragThreshold) {
        AppDisplay.activeWidget = this;
        scrollBar.press(y);
        return true;
      }
    }
    return false;
  }

  protected final boolean keyPressed(int keyCode) {
    if (!traversable) {
      return false;
    }
    if (keyHandler != null && keyHandler.handleKey(keyCode)) {
      return true;
    }
    // while collapsed the soft keys fall through to the next cases
    switch (keyCode) {
      case -6:
        if (expanded) {
          setExpanded(false);
          fireSelected(selectedIndex);
          return true;
        }
      case -7:
        if (expanded) {
          selectedIndex = pendingIndex;
          setExpanded(false);
          return true;
        }
      case -2:
        if (expanded) {
          if (selectedIndex < items.size() - 1) {
            select(selectedIndex + 1);
          }
          return true;
        }
        // When the list is closed, -6, -7 and -2 all end here, and the key is reported as
        // unhandled.
        break;
      case -5:
      case 10:
      case 13:
      case Canvas.KEY_NUM5:
        // The fire and confirm keys toggle the list, and each close through them fires a
        // selection; an empty box neither opens nor fires.
        setExpanded(!expanded);
        if (!expanded && selectedIndex != -1) {
          fireSelected(selectedIndex);
        }
        return true;
      case -1:
        if (expanded) {
          if (selectedIndex > 0) {
            select(selectedIndex - 1);
          }
          return true;
        }
        break;
      default:
        break;
    }
    return false;
  }

  protected final boolean keyReleased(int keyCode) {
    return false;
  }

  public final Object getSelectedItem() {
    if (selectedIndex != -1) {
      return items.elementAt(selectedIndex);
    }
    return null;
  }

  public final int getSelectedIndex() {
    return selectedIndex;
  }

  /**
   * Unlike the key and pointer paths, this stores the index without a range check and does not
   * scroll.
   */
  public final void setSelectedIndex(int index) {
    selectedIndex = index;
    refreshIfVisible();
  }

  public final void addItem(Object item) {
    synchronized (lock) {
      items.addElement(item);
      // The first item added becomes both the selection and the saved index.
      if (selectedIndex == -1) {
        selectedIndex = pendingIndex = 0;
      }
      if (laidOut) {
        layout();
      }
    }
    if (laidOut) {
      owner.invalidate();
      refreshIfVisible();
    }
  }

  public final int getItemCount() {
    return items.size();
  }

  public final void clearItems() {
    if (items.size() == 0) {
      return;
    }
    synchronized (lock) {
      selectedIndex = pendingIndex = -1;
      items.removeAllElements();
      if (laidOut) {
        // Height depends on the item count only while the list is open, so a closed box is only
        // repainted.
        if (expanded) {
          layout();
          owner.invalidate();
        }
        refreshIfVisible();
      }
    }
  }

  public final void setChangeListener(ChangeListener listener) {
    changeListener = listener;
  }

  static {
    // Registers the class with Static, then fills the soft-key labels; clears() drops them again.
    Static.regClass(24);
    cinitclone();
  }

  public static void cinitclone() {
    selectLabel = Strings.get("shGUICmdSelect");
    cancelLabel = Strings.get("shGUICmdCancel");
  }

  public static void clears() {
    selectLabel = null;
    cancelLabel = null;
  }
}
