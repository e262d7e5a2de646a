package lib;

import javax.microedition.lcdui.Graphics;

/**
 * Stand-in for the runtime adapter's Canvas: javax.microedition.lcdui.Canvas whose paint hook is
 * the subclass's PAINT.
 */
public abstract class Canvas extends javax.microedition.lcdui.Canvas {
    protected void paint(Graphics g) {
        PAINT(g);
    }

    public abstract void PAINT(Graphics g);
}
