package unnamed;

import java.util.Vector;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * One block of chat messages: a header line, then text runs in their colours and smiley images,
 * wrapped to the width beside the sender's avatar. Fire copies the text to the clipboard, or opens
 * the link it holds.
 */
public final class MessageItem extends Widget {
    private final String header;
    private final int senderType;
    /**
     * runs and colors always grow together, so index i in colors is the colour of run i.
     */
    private final Vector runs = new Vector();
    private final Vector colors = new Vector();
    private Vector lines = new Vector();
    private Image avatar;
    /**
     * A floor set by setHeight; layout never returns a height below it.
     */
    private int minHeight;
    private boolean marked = true;

    public MessageItem(Screen list, String header, int senderType) {
        super(list);
        this.header = header;
        this.senderType = senderType;
        // Until the first layout, the height covers only the header line.
        height = AppDisplay.labelFont.getHeight() + 2 * padY;
    }

    public final void setHeight(int h) {
        minHeight = h;
        // This only raises the current height; layout applies the floor again later.
        if (height < h)
            height = h;
    }

    public final void setAvatar(Image avatar) {
        this.avatar = avatar;
        setMarked(true);
    }

    public final boolean isEmpty() {
        return runs.isEmpty();
    }

    public final void appendImage(Image img) {
        if (img == null)
            return;
        runs.addElement(img);
        colors.addElement(null);
        setMarked(true);
    }

    public final void appendText(String text, int rgb) {
        runs.addElement(text);
        colors.addElement(new Integer(rgb));
        setMarked(true);
    }

    /** A marked block is wrapped again before it is drawn. **/
    public final void setMarked(boolean marked) {
        this.marked = marked;
        if (marked && owner != null)
            owner.invalidate();
    }

    protected final void layout(int w, int h) {
        // Wrapping is skipped when nothing has changed, but the height is still computed again
        // from the kept lines.
        if (marked || w != width) {
            width = w;
            // The text width leaves room for the avatar and its 4-pixel gap.
            lines = flow(w - 2 * padX - avatarWidth());
            marked = false;
        }
        int hh = 2 * padY + AppDisplay.labelFont.getHeight();
        for (int i = 0; i < lines.size(); i++)
            hh += lineHeight((Vector) lines.elementAt(i));
        // The block is at least as tall as its avatar plus padding, and then at least minHeight.
        // For example, lines totalling 30 under a 16-pixel header with padY 2 give 50, which a
        // 48-pixel avatar raises to 52.
        if (avatar != null && hh < avatar.getHeight() + 2 * padY)
            hh = avatar.getHeight() + 2 * padY;
        height = hh < minHeight ? minHeight : hh;
        laidOut = true;
    }

    private int avatarWidth() {
        return avatar == null ? 0 : avatar.getWidth() + 4;
    }

    /** Lines of pieces: an Image, or a String followed by its Integer colour. **/
    private Vector flow(int avail) {
        Font f = AppDisplay.textFont;
        Vector result = new Vector();
        Vector line = new Vector();
        int lw = 0;
        for (int i = 0; i < runs.size(); i++) {
            Object run = runs.elementAt(i);
            if (run instanceof Image) {
                int iw = ((Image) run).getWidth();
                // An image starts a new line only if the current line already holds something and
                // the image would overflow it, so an image wider than the line still sits alone on
                // one.
                if (lw > 0 && lw + iw > avail) {
                    result.addElement(line);
                    line = new Vector();
                    lw = 0;
                }
                line.addElement(run);
                lw += iw;
                continue;
            }
            String text = (String) run;
            int start = 0;
            while (start < text.length()) {
                char c = text.charAt(start);
                // A newline closes the current line even when that line is empty, so two newlines
                // in a row leave a blank line of text-font height.
                if (c == '\n') {
                    result.addElement(line);
                    line = new Vector();
                    lw = 0;
                    start++;
                    continue;
                }
                int end = start + 1;
                // A word runs to the next space or newline, and a trailing space is kept with it
                // so its width counts toward the line.
                while (end < text.length() && text.charAt(end) != ' ' && text.charAt(end) != '\n')
                    end++;
                if (end < text.length() && text.charAt(end) == ' ')
                    end++;
                String word = text.substring(start, end);
                // A word wider than the line is cut one character at a time until it fits, and the
                // rest is handled as the next word, so long words break across lines. A single
                // character is kept even when it is too wide.
                while (f.stringWidth(word) > avail && word.length() > 1)
                    word = word.substring(0, word.length() - 1);
                int ww = f.stringWidth(word);
                // With avail 100 and lw 80, a 30-pixel word opens a new line; on an empty line the
                // word is always placed.
                if (lw > 0 && lw + ww > avail) {
                    result.addElement(line);
                    line = new Vector();
                    lw = 0;
                }
                line.addElement(word);
                // Each text piece is followed by its run's colour, which paint reads by stepping j
                // past it.
                line.addElement(colors.elementAt(i));
                lw += ww;
                start += word.length();
            }
        }
        // The last line is always added, so there is at least one line, possibly empty, even with
        // no runs.
        result.addElement(line);
        return result;
    }

    private static int lineHeight(Vector line) {
        // The line height starts at the text font height and is raised by any taller image on the
        // line.
        int h = AppDisplay.textFont.getHeight();
        for (int i = 0; i < line.size(); i++)
            if (line.elementAt(i) instanceof Image && ((Image) line.elementAt(i)).getHeight() > h)
                h = ((Image) line.elementAt(i)).getHeight();
        return h;
    }

    protected final void paint(Graphics g, boolean full) {
        // Clipping to the block's bounds keeps the avatar and any pieces from drawing outside it.
        g.clipRect(x, y, width, height);
        if (avatar != null)
            g.drawImage(avatar, x + padX, y + padY, Graphics.LEFT | Graphics.TOP);
        int left = x + padX + avatarWidth();
        g.setFont(AppDisplay.labelFont);
        // Sender type 1 gets the header colour; any other type gets the title colour.
        g.setColor(senderType == 1 ? Theme.colorHeader : Theme.colorTitle);
        g.drawString(header, left, y + padY, Graphics.LEFT | Graphics.TOP);
        int ly = y + padY + AppDisplay.labelFont.getHeight();
        g.setFont(AppDisplay.textFont);
        for (int i = 0; i < lines.size(); i++) {
            Vector line = (Vector) lines.elementAt(i);
            int lh = lineHeight(line);
            int lx = left;
            for (int j = 0; j < line.size(); j++) {
                Object piece = line.elementAt(j);
                if (piece instanceof Image) {
                    // Pieces are anchored at the line's bottom, so text and smaller images share a
                    // base with a taller image.
                    g.drawImage((Image) piece, lx, ly + lh, Graphics.LEFT | Graphics.BOTTOM);
                    lx += ((Image) piece).getWidth();
                } else {
                    g.setColor(((Integer) line.elementAt(++j)).intValue());
                    g.drawString((String) piece, lx, ly + lh, Graphics.LEFT | Graphics.BOTTOM);
                    lx += AppDisplay.textFont.stringWidth((String) piece);
                }
            }
            ly += lh;
        }
    }

    protected final boolean keyPressed(int keyCode) {
        // Only key codes -5 and '5' trigger the action; other keys return false, so they are left
        // unhandled here.
        if (keyCode != -5 && keyCode != '5')
            return false;
        StringBuffer text = new StringBuffer();
        for (int i = 0; i < runs.size(); i++)
            if (runs.elementAt(i) instanceof String)
                text.append((String) runs.elementAt(i));
        // Image runs are left out, and the joined text is trimmed before the search.
        String s = text.toString().trim();
        int link = s.indexOf("http://");
        if (link != -1) {
            int end = s.indexOf(' ', link);
            display.openUrl(s.substring(link, end == -1 ? s.length() : end));
        } else {
            Clipboard.text = s;
        }
        return true;
    }

    protected final boolean pointerReleased(int px, int py) {
        // A release anywhere on the block acts as the fire key, whatever the coordinates.
        return keyPressed(-5);
    }
}
