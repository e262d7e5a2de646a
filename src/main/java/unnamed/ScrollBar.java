/*
 * Draws a track line and a thumb sized by the view-to-content ratio, and turns pointer movement
 * between press and release into content offsets sent to the IndexListener's scrollBy.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

/**
 * The scroll bar of an open choice list; dragging it reports the content offset change.
 */
final class ScrollBar {
    private final IndexListener listener;
    private int x, y, height, viewHeight, contentHeight, offset, lastY;

    ScrollBar(IndexListener listener) {
        this.listener = listener;
    }

    final void setOffset(int offset) {
        this.offset = offset;
    }

    final void layout(int x, int y, int height, int viewHeight, int contentHeight, int offset) {
        this.x = x;
        this.y = y;
        this.height = height;
        this.viewHeight = viewHeight;
        this.contentHeight = contentHeight;
        this.offset = offset;
    }

    final void paint(Graphics g) {
        g.setColor(Theme.colorScroll);
        g.drawLine(x + 1, y, x + 1, y + height);
        g.fillRect(x, y - offset * height / contentHeight, 3, viewHeight * height / contentHeight);
    }

    final void press(int py) {
        lastY = py;
    }

    /** Moving the thumb down moves the content up. **/
    final void dragTo(int py) {
        // Pointer movement is scaled from bar height to content height. Example: height 100,
        // content 400, and a drag from 40 to 50 report -40. The check avoids dividing by a zero
        // height.
        if (height > 0)
            listener.scrollBy((lastY - py) * contentHeight / height);
        lastY = py;
    }

    final void release(int py) {
        dragTo(py);
    }
}
