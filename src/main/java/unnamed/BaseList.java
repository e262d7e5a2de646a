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
    private int selected = -1;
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
        super.refresh();
    }

    public final void removeItem(Object item, boolean repaint) {
        rows.removeElement(item);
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

    private int rowHeight() {
        return AppDisplay.font.getHeight() + 4;
    }

    public void paint(Graphics g, boolean full) {
        int rh = rowHeight();
        int visible = Math.max(1, height / rh);
        if (selected >= 0 && selected < first)
            first = selected;
        if (selected >= first + visible)
            first = selected - visible + 1;
        g.setFont(AppDisplay.font);
        for (int i = first; i < rows.size() && i < first + visible; i++) {
            BuddyItem row = (BuddyItem) rows.elementAt(i);
            int ry = y + (i - first) * rh;
            if (i == selected)
                AppDisplay.drawHighlight(g, x, ry, width, rh);
            int tx = x + 4;
            if (row.icon != null) {
                g.drawImage(row.icon, tx, ry + rh / 2, Graphics.LEFT | Graphics.VCENTER);
                tx += row.icon.getWidth() + 4;
            }
            g.setColor(i == selected ? Theme.colorSelected : Theme.colorListText);
            g.drawString(row.name, tx, ry + 2, Graphics.LEFT | Graphics.TOP);
        }
        if (rows.size() > visible) {
            g.setColor(Theme.colorScroll);
            g.fillRect(x + width - 3, y + first * height / rows.size(), 2, visible * height / rows.size());
        }
    }

    protected boolean keyPressed(int keyCode) {
        if (keyHandler != null && keyHandler.handleKey(keyCode))
            return true;
        if (rows.size() == 0)
            return false;
        if (keyCode == -1 || keyCode == -2) {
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
        int index = first + (py - y) / rowHeight();
        if (index < 0 || index >= rows.size())
            return false;
        selected = index;
        fire();
        return true;
    }

    private void fire() {
        if (buddyListener != null && selected >= 0)
            buddyListener.selectItem(selected);
    }
}
