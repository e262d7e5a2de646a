/*
 * Non-editable one-line text widget that paints a fixed string and calls the onActivate hook,
 * which does nothing here, on certain keys or a pointer release.
 */
package unnamed;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;

public class TextLabel extends Widget {
    public TextLabel(Messenger parent, String label) {
        super(parent);
        text = label.toString();
    }
    
    protected final void layout(int width, int maxHeight) {
        synchronized (Widget.lock) {
            this.width = width;
            // Height is the font height plus 4 when the font is taller than 16, else 20; e.g. 18
            // gives 22 and 14 gives 20.
            height = AppDisplay.textFont.getHeight() > 16 ? AppDisplay.textFont.getHeight() + 4 : 20;
            laidOut = true;
        }
    }
    
    protected final void paint(Graphics g, boolean selected) {
        if (!laidOut)
            return;
        g.setColor(Theme.colorMenu);
        g.setFont(AppDisplay.textFont);
        g.drawString(text, x + 4, y + height - 2, Graphics.LEFT | Graphics.BOTTOM);
    }
    
    protected void onActivate() {}
    
    protected final boolean keyPressed(int keyCode) {
        // The key handler gets the first chance; after that, KEY_NUM5, -5 and -42 trigger
        // onActivate and are consumed.
        if (keyHandler != null)
            if (keyHandler.handleKey(keyCode))
                return true;
        switch (keyCode) {
        case Canvas.KEY_NUM5:
        case -5:
        case -42:
            onActivate();
            return true;
        }
        return false;
    }
    
    protected final boolean keyReleased(int keyCode) {
        return false;
    }
    
    protected final boolean pointerReleased(int px, int py) {
        onActivate();
        return true;
    }
    
    private String text = "";
}
