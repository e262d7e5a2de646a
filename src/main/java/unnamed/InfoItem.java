/*
 * A widget holding one text, wrapped at layout into lines of the default font and painted in the
 * hint colour, one line per font height.
 */
package unnamed;

import java.util.Vector;

import javax.microedition.lcdui.Graphics;

/**
 * A line of information inside a form or chat, wrapped to the width.
 */
public final class InfoItem extends Widget {
    private String text = "";
    private Vector lines = new Vector();

    public InfoItem(Messenger owner) {
        super(owner);
    }

    public final void setText(String text) {
        this.text = text;
        // Without an owner the text is stored, but no new layout is requested.
        if (owner != null)
            owner.invalidate();
    }

    protected final void layout(int w, int h) {
        width = w;
        lines = AppDisplay.wrap(text, AppDisplay.defaultFont, w - 2 * padX);
        // Height is the number of lines times the font height, plus vertical padding: 3 lines of a
        // 14-pixel font with padY 2 give 46.
        height = lines.size() * AppDisplay.defaultFont.getHeight() + 2 * padY;
        laidOut = true;
    }

    protected final void paint(Graphics g, boolean full) {
        g.setFont(AppDisplay.defaultFont);
        g.setColor(Theme.colorHint);
        for (int i = 0; i < lines.size(); i++)
            g.drawString((String) lines.elementAt(i), x + padX, y + padY + i * AppDisplay.defaultFont.getHeight(),
                    Graphics.LEFT | Graphics.TOP);
    }
}
