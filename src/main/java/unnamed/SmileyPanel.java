/*
 * Loads every smiley image from a resource pack the first time the panel is shown, lays them out
 * in a grid of square cells set against the bottom of its area, and moves a cursor over them by
 * key or picks one by pointer. Choosing closes the panel, then passes the image index to the
 * MessageSink given through setTarget.
 */
package unnamed;

import java.io.DataInputStream;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * A grid of the smiley images over the bottom of the chat; the chosen one's code is inserted in
 * the target's input.
 */
public final class SmileyPanel extends Widget {
    private final String selectLabel = Strings.get("shGUICmdSelect");
    private final String cancelLabel = Strings.get("shGUICmdCancel");
    private Image[] images;
    private MessageSink target;
    private int cell, columns, rows, cursor, gridX, panelHeight;

    public SmileyPanel(Messenger owner) {
        super(owner);
    }

    final void setTarget(MessageSink target) {
        this.target = target;
    }

    public final void show() {
        if (images == null)
            load();
        cursor = 0;
        display.show(this);
    }

    final void close() {
        display.goBack(this);
    }

    /** Reads every image of the pack, past its header and code table. **/
    private void load() {
        try {
            DataInputStream in = new DataInputStream(getClass().getResourceAsStream("/res/img/smileys.pak"));
            // Two bytes, high byte first, give the image count; the next two give the length of
            // the block skipped before the images.
            Image[] loaded = new Image[in.read() << 8 | in.read()];
            in.skip(in.read() << 8 | in.read());
            ImageLoader loader = new ImageLoader(in, false);
            for (int i = 0; i < loaded.length; i++)
                loaded[i] = loader.readImage();
            in.close();
            images = loaded;
        } catch (Exception e) {
            e.printStackTrace();
            // After any failure the panel has no images: layout makes one column and no rows,
            // paint draws only the frame and keys do not move the cursor.
            images = new Image[0];
        }
    }

    protected final void layout(int w, int h) {
        width = w;
        height = h;
        // A cell is the widest image plus 6, and at least 4. Example: widths 16 and 20 give 26; a
        // width of 240 gives 236 / 26 = 9 columns, and 20 images then need 3 rows and a panel 88
        // high.
        cell = 4;
        for (int i = 0; i < images.length; i++)
            cell = Math.max(cell, images[i].getWidth() + 6);
        columns = Math.max(1, (w - 4) / cell);
        rows = (images.length + columns - 1) / columns;
        panelHeight = rows * cell + 10;
        laidOut = true;
    }

    protected final void setPosition(int x, int y) {
        // The grid is centred across the width, and the panel is moved down so it ends at the
        // bottom of the area.
        gridX = x + (width - cell * columns) / 2;
        super.setPosition(x, y + height - panelHeight);
    }

    protected final void paint(Graphics g, boolean full) {
        AppDisplay.drawFrame(g, Theme.scrollImage, x, y, width, panelHeight);
        for (int i = 0; i < images.length; i++) {
            int cx = gridX + i % columns * cell;
            int cy = y + 5 + i / columns * cell;
            if (i == cursor)
                AppDisplay.drawHighlight(g, cx, cy, cell, cell);
            g.drawImage(images[i], cx + cell / 2, cy + cell / 2, Graphics.HCENTER | Graphics.VCENTER);
        }
        display.drawSoftKeys(g, selectLabel, cancelLabel);
    }

    protected final boolean keyPressed(int keyCode) {
        if (keyCode == -7) {
            close();
        } else if (keyCode == -5 || keyCode == -6 || keyCode == '5') {
            choose(cursor);
        } else if (images.length > 0) {
            int step = keyCode == -3 || keyCode == '4' ? -1 : keyCode == -4 || keyCode == '6' ? 1
                    : keyCode == -1 || keyCode == '2' ? -columns : keyCode == -2 || keyCode == '8' ? columns : 0;
            // The cursor wraps around. Example: 20 images, 9 columns, cursor 2 and a step of -9
            // give (2 - 9 + 20) % 20 = 13. Keys not mapped give step 0.
            cursor = (cursor + step + images.length) % images.length;
            refreshIfVisible();
        }
        // Every key is consumed, so none reaches the chat underneath while the panel is open.
        return true;
    }

    protected final boolean pointerReleased(int px, int py) {
        int index = (py - y - 5) / cell * columns + (px - gridX) / cell;
        // A tap above the panel closes it; taps left of the grid are ignored.
        if (py < y)
            close();
        else if (px >= gridX && index < images.length)
            choose(index);
        return true;
    }

    private void choose(int index) {
        close();
        // The index check covers an empty pack, where the cursor is still 0.
        if (target != null && index < images.length)
            target.insertSmiley(index);
    }
}
