/*
 * Keeps a Vector of BuddyItem rows with a selected index and a first shown row, and draws as many
 * rows as fit the screen height starting from that first row. Each change to the rows or the
 * selection calls super.refresh(). Before drawing, paint scrolls the first row so the selected row
 * is on screen. Up and down keys move the selection and wrap around. Fire keys and taps pass the
 * selected index to the listener given to setBuddyListener, and nothing happens on fire without
 * one.
 */
package unnamed;

import java.util.Vector;

import javax.microedition.lcdui.Graphics;

/**
 * A full-screen list of rows (text and icon). Up and down move the selection; fire or a tap
 * hands the row's index to the buddy listener.
 */
public class BaseList extends Screen {
    /** Redrawn when the list's commands change. **/
    Messenger commandBar;
    private final Vector rows = new Vector();
    /**
     * -1 means no selection; addItem sets it to 0 for the first row and clearItems resets it to
     * -1.
     */
    private int selected = -1;
    /**
     * Index of the top row drawn; paint moves it so the selection stays visible.
     */
    private int first;
    private BuddyListener buddyListener;

    public BaseList(Messenger owner) {
        super(owner, new FormStyle());
        commandBar = display;
    }

    public final void addItem(BuddyItem item) {
        rows.addElement(item);
        if (selected == -1)
            selected = 0;
        // super.refresh() goes straight to Screen, so a subclass that overrides refresh to rebuild
        // its rows, as BuddyList does, is not re-entered from here.
        super.refresh();
    }

    public final void removeItem(Object item, boolean repaint) {
        rows.removeElement(item);
        // Clamps to the new last row; removing the only row leaves -1.
        if (selected >= rows.size())
            selected = rows.size() - 1;
        if (repaint)
            super.refresh();
    }

    public final BuddyItem getItem(int index) {
        return (BuddyItem) rows.elementAt(index);
    }

    public final int getItemCount() {
        return rows.size();
    }

    public final BuddyItem getSelected() {
        return selected < 0 || selected >= rows.size() ? null : getItem(selected);
    }

    public final int getSelectedIndex() {
        return selected;
    }

    /** Keeps the index within the rows. **/
    public final void setSelectedIndex(int index) {
        // Only the upper end is clamped: with 5 rows, 9 becomes 4, and with no rows any index
        // becomes -1.
        selected = index < rows.size() ? index : rows.size() - 1;
        super.refresh();
    }

    public final void clearItems() {
        rows.removeAllElements();
        selected = -1;
        first = 0;
        super.refresh();
    }

    public final void setBuddyListener(BuddyListener l) {
        buddyListener = l;
    }

    private int rowHeight(int index) {
        BuddyItem row = (BuddyItem) rows.elementAt(index);
        // The taller of the font and the icon, plus 4 pixels of padding.
        return Math.max(AppDisplay.font.getHeight(), row.icon == null ? 0 : row.icon.getHeight()) + 4;
    }

    /** Rows from the first shown that fit the height, at least one. **/
    private int visibleRows() {
        int n = 0;
        // The first row is counted even when it is taller than the height; with height 50 and rows
        // of 20 the result is 2, since a third row would need 60.
        for (int h = 0; first + n < rows.size() && (n == 0 || h + rowHeight(first + n) <= height); n++)
            h += rowHeight(first + n);
        return n;
    }

    public void paint(Graphics g, boolean full) {
        // Scrolls up when the selection is above the window, then down one row at a time until the
        // selection fits.
        if (selected >= 0 && selected < first)
            first = selected;
        while (selected >= first + visibleRows())
            first++;
        int visible = visibleRows();
        g.setFont(AppDisplay.font);
        for (int i = first, ry = y; i < rows.size() && i < first + visible; ry += rowHeight(i++)) {
            BuddyItem row = (BuddyItem) rows.elementAt(i);
            int rh = rowHeight(i);
            if (i == selected)
                AppDisplay.drawHighlight(g, x, ry, width, rh);
            int tx = x + 4;
            if (row.icon != null) {
                g.drawImage(row.icon, tx, ry + rh / 2, Graphics.LEFT | Graphics.VCENTER);
                tx += row.icon.getWidth() + 4;
            }
            g.setColor(i == selected ? Theme.colorSelected : Theme.colorListText);
            g.drawString(row.name, tx, ry + rh / 2, Graphics.LEFT | Graphics.BASELINE);
        }
        // A scroll bar appears only when some rows are hidden; with 20 rows, height 200, first 5
        // and 8 visible, it starts 50 pixels down and is 80 long.
        if (rows.size() > visible) {
            g.setColor(Theme.colorScroll);
            g.fillRect(x + width - 3, y + first * height / rows.size(), 2, visible * height / rows.size());
        }
    }

    protected boolean keyPressed(int keyCode) {
        // A key handler set on the screen gets the key first and can consume it.
        if (keyHandler != null && keyHandler.handleKey(keyCode))
            return true;
        if (rows.size() == 0)
            return false;
        if (keyCode == -1 || keyCode == -2) {
            // -1 steps back and -2 forward, with wrap-around; adding size-1 instead of subtracting
            // 1 keeps the sum non-negative, so with 5 rows and selection 0 the back step gives 4.
            selected = (selected + (keyCode == -1 ? rows.size() - 1 : 1)) % rows.size();
            super.refresh();
            return true;
        }
        if (keyCode == -5 || keyCode == '5' || keyCode == 10 || keyCode == 13) {
            fire();
            return true;
        }
        return false;
    }

    protected boolean pointerReleased(int px, int py) {
        if (rows.isEmpty())
            return false;
        int index = first;
        // ry starts at the bottom of the first shown row, and index advances while that bottom is
        // at or above the tap; with rows of 20 from y=0, py=35 lands on first+1.
        for (int ry = y + rowHeight(first); index < rows.size() && ry <= py; ry += rowHeight(index))
            index++;
        // Taps above the list or below the last row are not consumed.
        if (py < y || index >= rows.size())
            return false;
        selected = index;
        fire();
        return true;
    }

    private void fire() {
        // Nothing fires without a listener or without a selection.
        if (buddyListener != null && selected >= 0)
            buddyListener.selectItem(selected);
    }
}
