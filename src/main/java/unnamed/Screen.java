/*
 * Lays out a vertical column of child widgets inside a margin, keeps one as the focus and shifts
 * them all by a scroll offset so the focus stays within the screen's height. layout measures the
 * children, lets layoutChildren adjust the scroll, then place positions them; setFocus, moveFocus
 * and pointer releases all change the focus through setFocus, which rescrolls once the screen is
 * laid out. Screens can be nested: a nested screen takes its height from its content unless
 * setSize fixed one, and its invalidation travels up to the owning screen.
 */
package unnamed;

import java.util.Vector;

import javax.microedition.lcdui.Graphics;

/**
 * A form that stacks its widgets top to bottom, moves the focus with the up and down keys and
 * scrolls to keep the focused widget in view.
 */
public class Screen extends Messenger {
    /**
     * The order of this vector is both the drawing order, top to bottom, and the order in which
     * the up and down keys move the focus.
     */
    private final Vector items = new Vector();
    Widget focus;
    private int spacing;
    private int margin = 2;
    private boolean scrollable = true;
    private boolean sized;
    private int scroll;
    private int contentHeight;

    public Screen(Messenger owner, Layout layout) {
        super(owner);
        spacing = layout.getSpacing();
    }

    protected void layout(int w, int h) {
        synchronized (lock) {
            width = w;
            screenHeight = h;
            // A top-level screen fills the whole area it is given, while a screen inside another
            // screen measures its height from its children unless a height was fixed through
            // setSize.
            boolean nested = owner instanceof Screen;
            if (!nested)
                height = h;
            for (int i = 0; i < items.size(); i++)
                ((Widget) items.elementAt(i)).layout(w - 2 * margin, h);
            if (nested && !sized)
                height = measure();
            layoutChildren();
            // Measured again so contentHeight is current even when layoutChildren did not scroll,
            // because there is no focus or scrolling is off.
            measure();
            laidOut = true;
            // Children are positioned last, after the scroll offset has been settled.
            place();
        }
    }

    /** Called after the widgets are measured and before they are placed. **/
    protected void layoutChildren() {
        if (focus != null)
            ensureVisible(focus);
    }

    protected void setPosition(int x, int y) {
        synchronized (lock) {
            // Moving the screen moves every child with it.
            super.setPosition(x, y);
            place();
        }
    }

    public void setSize(int w, int h) {
        super.setSize(w, h);
        if (h != -1)
            sized = true;
    }

    private int measure() {
        // Spacing falls only between children. Example: margin 2, spacing 3, heights 10 and 20
        // give 4 - 3 + 13 + 23 = 37, that is 2 + 10 + 3 + 20 + 2. With no children the result is
        // 2*margin - spacing.
        contentHeight = 2 * margin - spacing;
        for (int i = 0; i < items.size(); i++)
            contentHeight += ((Widget) items.elementAt(i)).height + spacing;
        return contentHeight;
    }

    private void place() {
        // scroll is zero or negative, because ensureVisible and scrollToEnd only set it that way,
        // so adding it moves the children up.
        int yy = y + margin + scroll;
        for (int i = 0; i < items.size(); i++) {
            Widget w = (Widget) items.elementAt(i);
            w.setPosition(x + margin, yy);
            yy += w.height + spacing;
        }
    }

    /**
     * top is the child's offset from the screen's top edge; the child is moved inside the height,
     * and the scroll is reset to zero whenever it would be positive or the content fits. Example:
     * height 100, top 120, child height 20 gives scroll = 100 - 120 - 20 = -40, after which the
     * child spans 80 to 100.
     */
    private void ensureVisible(Widget w) {
        if (!scrollable)
            return;
        measure();
        int top = margin;
        for (int i = 0; i < items.size() && items.elementAt(i) != w; i++)
            top += ((Widget) items.elementAt(i)).height + spacing;
        if (top + w.height + scroll > height)
            scroll = height - top - w.height;
        if (top + scroll < 0)
            scroll = -top;
        if (scroll > 0 || contentHeight <= height)
            scroll = 0;
    }

    public void scrollToEnd() {
        synchronized (lock) {
            // Uses contentHeight from the last measure; for example, height 100 and content 250
            // give -150, so the last child ends at the bottom edge.
            scroll = contentHeight > height ? height - contentHeight : 0;
            place();
        }
        refresh();
    }

    public void append(Widget w) {
        synchronized (lock) {
            items.addElement(w);
            // Ownership is set here so the child's own invalidate reaches this screen.
            w.owner = this;
        }
        if (visible)
            show(w, true);
        invalidate();
    }

    public void remove(Widget w) {
        synchronized (lock) {
            // The focus is dropped before removal so it never points at a widget that is no longer
            // listed.
            if (focus == w) {
                w.setFocused(false);
                focus = null;
            }
            items.removeElement(w);
        }
        show(w, false);
        invalidate();
    }

    public final Vector getItems() {
        return items;
    }

    public void setFocus(Widget w) {
        synchronized (lock) {
            if (focus == w)
                return;
            // The old focus is told it lost the focus only while this screen itself holds the
            // focus.
            if (focus != null && focused)
                focus.setFocused(false);
            focus = w;
            // Before the first layout only the choice is recorded; layout later scrolls to it
            // through layoutChildren.
            if (laidOut) {
                ensureVisible(w);
                place();
            }
        }
        if (focused)
            w.setFocused(true);
        updateCommands();
    }

    public final void setSpacing(int spacing) {
        this.spacing = spacing;
    }

    public final void setMargin(int margin) {
        this.margin = margin;
    }

    public final void setScrollable(boolean horizontal, boolean vertical) {
        scrollable = vertical;
    }

    /** A screen that gains the focus without a focused widget focuses its first one. **/
    protected void setFocused(boolean f) {
        super.setFocused(f);
        // Picks the first traversable child; the loop ends as soon as focus is set.
        for (int i = 0; f && focus == null && i < items.size(); i++)
            if (((Widget) items.elementAt(i)).traversable)
                focus = (Widget) items.elementAt(i);
        if (focus != null)
            focus.setFocused(f);
    }

    protected void onShowChanged(boolean visible) {
        super.onShowChanged(visible);
        for (int i = 0; i < items.size(); i++)
            show((Widget) items.elementAt(i), visible);
    }

    private static void show(Widget w, boolean visible) {
        // Containers get setShown so a nested screen passes the change on to its own children.
        if (w instanceof Messenger)
            ((Messenger) w).setShown(visible);
        else
            w.setVisible(visible);
    }

    protected void flushCommands() {
        if (focus != null)
            focus.flushCommands();
        super.flushCommands();
    }

    protected void paint(Graphics g, boolean full) {
        if (!laidOut)
            return;
        for (int i = 0; i < items.size(); i++) {
            Widget w = (Widget) items.elementAt(i);
            // Children lying wholly above or below the visible band are skipped.
            if (w.y + w.height <= y || w.y >= y + height)
                continue;
            // The clip is set again for each child because a child's paint may change it.
            g.setClip(x, y, width, height);
            // Nested screens are not highlighted; they draw their own frame through paintOverlay.
            if (w == focus && focused && !(w instanceof Screen))
                AppDisplay.drawHighlight(g, w.x, w.y, w.width, w.height);
            w.paint(g, true);
        }
        g.setClip(x, y, width, height);
        if (focused && owner instanceof Screen)
            paintOverlay(g);
        paintOverlayWhenVisible(g, full);
    }

    /** Frames a nested screen that holds the focus. **/
    protected void paintOverlay(Graphics g) {
        g.setColor(Theme.colorFocus);
        g.drawRect(x, y, width - 1, height - 1);
    }

    /** Shows where the view stands when the content is taller than the screen. **/
    protected void paintOverlayWhenVisible(Graphics g, boolean full) {
        if (contentHeight > height) {
            // The thumb has the view-to-content ratio of the height. Example: height 100, content
            // 400 and scroll -200 give a 25-pixel thumb starting 50 pixels down.
            int h = height * height / contentHeight;
            g.setColor(Theme.colorScroll);
            g.fillRect(x + width - 3, y - scroll * height / contentHeight, 2, h);
        }
    }

    protected boolean keyPressed(int keyCode) {
        // Keys go first to the key handler, then to the focused child, and only then move the
        // focus.
        if (keyHandler != null && keyHandler.handleKey(keyCode))
            return true;
        if (focus != null && focus.keyPressed(keyCode))
            return true;
        // -1 moves the focus to an earlier child and -2 to a later one; a false result leaves the
        // key to the owner.
        if (keyCode == -1 || keyCode == -2)
            return moveFocus(keyCode == -1 ? -1 : 1);
        return false;
    }

    protected boolean keyReleased(int keyCode) {
        return focus != null && focus.keyReleased(keyCode);
    }

    private boolean moveFocus(int dir) {
        // With no focus, indexOf gives -1, so a forward move starts at the first child and a
        // backward move finds nothing.
        int i = items.indexOf(focus);
        for (i += dir; i >= 0 && i < items.size(); i += dir) {
            Widget w = (Widget) items.elementAt(i);
            if (w.traversable) {
                setFocus(w);
                return true;
            }
        }
        return false;
    }

    protected boolean pointerPressed(int px, int py) {
        Widget w = itemAt(px, py);
        return w != null && w.pointerPressed(px, py);
    }

    protected boolean pointerReleased(int px, int py) {
        // A child that holds the pointer as the active widget gets the release even outside its
        // bounds.
        if (AppDisplay.activeWidget != null && items.contains(AppDisplay.activeWidget))
            return AppDisplay.activeWidget.pointerReleased(px, py);
        Widget w = itemAt(px, py);
        if (w == null)
            return false;
        // Tapping a traversable child focuses it before the child handles the release.
        if (w.traversable && w != focus)
            setFocus(w);
        return w.pointerReleased(px, py);
    }

    protected boolean pointerDragged(int px, int py) {
        if (AppDisplay.activeWidget != null && items.contains(AppDisplay.activeWidget))
            return AppDisplay.activeWidget.pointerDragged(px, py);
        Widget w = itemAt(px, py);
        return w != null && w.pointerDragged(px, py);
    }

    /**
     * Returns the first child whose rectangle holds the point, or null.
     */
    private Widget itemAt(int px, int py) {
        for (int i = 0; i < items.size(); i++) {
            Widget w = (Widget) items.elementAt(i);
            if (py >= w.y && py < w.y + w.height && px >= w.x && px < w.x + w.width)
                return w;
        }
        return null;
    }
}
