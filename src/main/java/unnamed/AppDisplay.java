/*
 * Owns the one canvas and draws everything in one paint: background, a title bar with the base
 * screen's label or a busy status, soft keys, the shown widgets from the topmost screen up, then a
 * timed notification and the first queued message box. Widgets form a stack; show and goBack
 * change it under lock, and updateStates recomputes which are visible and which is active. Input
 * goes to an open box, then a key handler, then the top widget, then the soft keys. A timer ticks
 * twice a second once shown.
 */
package unnamed;

import java.util.Calendar;
import java.util.Timer;
import java.util.TimerTask;
import java.util.Vector;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.Sprite;
import javax.microedition.media.Manager;
import javax.microedition.media.Player;
import javax.microedition.media.control.VolumeControl;

import lib.Display;

import shm.mobile.shmessenger.Main;

/**
 * The root of everything drawn on the one canvas: a stack of shown widgets under a title bar and
 * above the soft keys, the command menu, message boxes, notifications and the busy status. Input
 * from the canvas goes to the top of the stack; commands run on the event dispatcher's thread.
 */
public final class AppDisplay extends Messenger {
    public static int soundVolume;
    public static boolean themeEnabled;
    public static boolean initialized;
    public static boolean flatStyle;
    public static boolean themeLoaded;
    public static Widget activeWidget;
    public static int dragThreshold = 6;
    public static Font textFont;
    public static Font labelFont;
    public static Font defaultFont;
    public static Font regularFont;
    public static Font linkFont;
    public static Font gridFont;
    public static Font font;
    public static Font titleFont;

    /**
     * Rebuilt on each paint from the top widget, so the soft keys and menu always match the
     * current top.
     */
    Vector commands = new Vector();
    /**
     * Updated on every key press and pointer press.
     */
    long lastInputTime = System.currentTimeMillis();
    /** The messenger the canvas shows; repaints are asked for only once it is set. **/
    Messenger current;
    Timer timer;
    final Display lcd;
    final LoadingCanvas canvas;
    /**
     * Shown widgets, bottom first; the last element is the top, which gets input.
     */
    private final Vector stack = new Vector();
    /**
     * Boxes in arrival order; only the first is drawn and answered.
     */
    private final Vector boxes = new Vector();
    private final EventDispatcher dispatcher = new EventDispatcher();
    private final AnimationTarget busy = new AnimationTarget();
    /**
     * Busy text shown in the title bar; null when idle.
     */
    private String status;
    private String notification;
    /**
     * Time in milliseconds after which tick clears the notification.
     */
    private long notificationEnd;
    /**
     * Flips on each tick and drives the caret.
     */
    private boolean blink;
    private final String menuLabel = Strings.get("shGUICmdMenu");
    private final String backLabel = Strings.get("shGUICmdBack");
    private final String okLabel = Strings.get("shGUICmdOk");
    private final String yesLabel = Strings.get("shGUICmdYes");
    private final String noLabel = Strings.get("shGUICmdNo");

    /** A message box; a question waits for its answer, 0 meaning yes. **/
    private static final class Box {
        String text;
        boolean question;
        boolean error;
        /**
         * Stays -1 until answered, and confirm keeps waiting while it does.
         */
        int answer = -1;
    }

    public AppDisplay(Display lcd) {
        // The static references are set first, then the small fonts, the menu and the canvas,
        // which is made current.
        display = this;
        DisplayManager.instance = this;
        this.lcd = lcd;
        setFonts(0);
        DisplayManager.activeMenu = new CommandMenu(this);
        canvas = new LoadingCanvas(this, lcd, this);
        lcd.setCurrent(canvas);
    }

    static void setFonts(int size) {
        // 0 gives small, 1 medium, and any other value large.
        int s = size == 0 ? Font.SIZE_SMALL : size == 1 ? Font.SIZE_MEDIUM : Font.SIZE_LARGE;
        defaultFont = regularFont = textFont = font = Font.getFont(Font.FACE_PROPORTIONAL, Font.STYLE_PLAIN, s);
        labelFont = titleFont = Font.getFont(Font.FACE_PROPORTIONAL, Font.STYLE_BOLD, s);
        linkFont = Font.getFont(Font.FACE_PROPORTIONAL, Font.STYLE_UNDERLINED, s);
        gridFont = Font.getFont(Font.FACE_MONOSPACE, Font.STYLE_PLAIN, s);
    }

    // The screen stack

    private Widget top() {
        return stack.isEmpty() ? null : (Widget) stack.lastElement();
    }

    /** Index of the topmost screen; overlays above it are drawn over it. **/
    private int baseIndex() {
        // Walks down from the top past widgets that are not Messengers; a stack of screen A,
        // screen B and a popup gives 1, so B and the popup are drawn and A is not. The result is 0
        // even when index 0 is not a Messenger or the stack is empty.
        int i = stack.size() - 1;
        while (i > 0 && !(stack.elementAt(i) instanceof Messenger))
            i--;
        return i < 0 ? 0 : i;
    }

    public static Widget getCurrent() {
        return display.top();
    }

    public static LoadingCanvas getCanvas() {
        return display.canvas;
    }

    /** Shows the widget on top; one already in the stack comes back with what was above it dropped. **/
    public void show(Widget w) {
        synchronized (lock) {
            // Showing a widget already in the stack pops everything above it and hides each popped
            // widget.
            int i = stack.indexOf(w);
            if (i == -1) {
                stack.addElement(w);
            } else {
                while (stack.size() > i + 1) {
                    Widget above = (Widget) stack.lastElement();
                    stack.removeElement(above);
                    setState(above, false, false);
                }
            }
            updateStates();
        }
        repaintAll();
    }

    public void goBack(Widget w) {
        synchronized (lock) {
            // A widget not in the stack is ignored.
            if (!stack.removeElement(w))
                return;
            setState(w, false, false);
            updateStates();
        }
        repaintAll();
    }

    private void updateStates() {
        int base = baseIndex();
        for (int i = 0; i < stack.size(); i++)
            setState((Widget) stack.elementAt(i), visible && i >= base, active && i == stack.size() - 1);
    }

    private static void setState(Widget w, boolean shown, boolean isActive) {
        // Deactivation is applied before the show change and activation after it.
        if (w instanceof Messenger) {
            Messenger m = (Messenger) w;
            if (m.active && !isActive)
                m.setActive(false);
            if (m.visible != shown)
                m.setShown(shown);
            if (!m.active && isActive)
                m.setActive(true);
        } else if (w.visible != shown) {
            w.setVisible(shown);
        }
    }

    protected void onActiveChanged(boolean active) {
        synchronized (lock) {
            updateStates();
        }
    }

    protected void onShowChanged(boolean visible) {
        super.onShowChanged(visible);
        synchronized (lock) {
            updateStates();
        }
        // Each time the display becomes visible the old timer is cancelled and a new one ticks
        // every 500 ms, so at most one of these timers runs.
        if (visible) {
            if (timer != null)
                timer.cancel();
            timer = new Timer();
            timer.schedule(new TimerTask() {
                public void run() {
                    tick();
                }
            }, 500, 500);
        }
    }

    /** Twice a second: the caret blinks, a pending key press is committed, a notification expires. **/
    private void tick() {
        blink = !blink;
        DisplayManager.tick();
        InputListener l = InputRouter.listener;
        if (l != null)
            l.setCaretVisible(blink);
        // The notification is cleared on the first tick after its end time, so it can last up to
        // half a second longer.
        if (notification != null && System.currentTimeMillis() > notificationEnd) {
            notification = null;
            repaintAll();
        }
    }

    // Painting

    public static void repaintAll() {
        // Does nothing until the display exists and has a current messenger.
        if (display != null && display.current != null)
            display.canvas.repaint();
    }

    public void repaintWidget(Widget w) {
        repaintAll();
    }

    /**
     * The display takes whatever size it is given.
     */
    protected void layout(int w, int h) {
        setSize(w, h);
    }

    /** Every shown screen is measured again; the display keeps its size. **/
    public void invalidate() {
        // Clearing laidOut makes the next paint call layout on each widget again.
        for (int i = 0; i < stack.size(); i++)
            ((Widget) stack.elementAt(i)).laidOut = false;
        repaintAll();
    }

    public void setSize(int w, int h) {
        super.setSize(w, h);
        // screenHeight is kept equal to the display's height.
        screenHeight = height;
        laidOut = true;
        repaintAll();
    }

    /**
     * The title bar and soft key bar are each their font's height plus 4 pixels.
     */
    private int titleHeight() {
        return titleFont.getHeight() + 4;
    }

    private int softKeyHeight() {
        return defaultFont.getHeight() + 4;
    }

    protected void paint(Graphics g, boolean full) {
        synchronized (lock) {
            int titleH = titleHeight();
            // On a 180-pixel screen with 14-pixel fonts, each bar takes 18 pixels and 144 remain
            // for widgets.
            int areaH = height - titleH - softKeyHeight();
            g.setClip(0, 0, width, height);
            drawBackground(g, 0, 0, width, height);
            // The commands and the default command are cleared so that flushCommands on the top
            // widget supplies the current set; the soft keys are drawn from what it leaves.
            commands.removeAllElements();
            defaultCommand = null;
            Widget top = top();
            if (top != null)
                top.flushCommands();
            int base = baseIndex();
            // The title comes from the base screen, not from an overlay above it.
            String title = stack.isEmpty() ? null : ((Widget) stack.elementAt(base)).label;
            g.setColor(Theme.colorFocus);
            g.fillRect(0, 0, width, titleH);
            g.setColor(Theme.colorBackground);
            g.setFont(titleFont);
            int tx = 4;
            // While busy, the status text replaces the title and the theme's cursor sprite is
            // drawn to its left, centred vertically.
            if (status != null) {
                title = status;
                Theme.cursorSprite.setPosition(2, (titleH - Theme.cursorSprite.getHeight()) / 2);
                Theme.cursorSprite.paint(g);
                tx += Theme.cursorSprite.getWidth();
            }
            if (title != null)
                g.drawString(title, tx, 2, Graphics.LEFT | Graphics.TOP);
            Vector menu = enabledCommands(commands);
            // One enabled command labels the left key itself, several show the menu label, and
            // none leave it blank; the right key is the enabled default command, else Back when
            // anything lies under the top.
            String left = menu.size() == 1 ? ((Command) menu.elementAt(0)).getLabel() : menu.size() > 1 ? menuLabel : null;
            Command right = rightCommand();
            drawSoftKeys(g, left, right != null ? right.getLabel() : stack.size() > 1 ? backLabel : null);
            for (int i = base; i < stack.size(); i++) {
                Widget w = (Widget) stack.elementAt(i);
                // A widget is laid out again when it was marked, when the width or area height
                // changed, and on every paint when it is not a Messenger.
                if (!w.laidOut || w.width != width || !(w instanceof Messenger) || w.height != areaH)
                    w.layout(width, areaH);
                w.setPosition(0, titleH);
                g.setClip(0, titleH, width, areaH);
                w.paint(g, true);
            }
            g.setClip(0, 0, width, height);
            g.setFont(defaultFont);
            if (notification != null) {
                // The notification sits 4 pixels above the soft keys, with 8 pixels of padding
                // around its wrapped lines.
                Vector lines = wrap(notification, defaultFont, width - 16);
                int h = lines.size() * defaultFont.getHeight() + 8;
                drawLines(g, lines, Theme.noteImage, titleH + areaH - h - 4, h, Theme.colorText);
            }
            if (!boxes.isEmpty()) {
                // Only the first box is drawn, centred, with its own soft keys drawn over the
                // normal ones: Yes and No for a question, OK otherwise.
                Box b = (Box) boxes.elementAt(0);
                Vector lines = wrap(b.text, defaultFont, width - 24);
                int h = lines.size() * defaultFont.getHeight() + 12;
                drawLines(g, lines, Theme.noteBgImage, (height - h) / 2, h, b.error ? Theme.colorError : Theme.colorText);
                drawSoftKeys(g, b.question ? yesLabel : okLabel, b.question ? noLabel : null);
            }
        }
    }

    private void drawLines(Graphics g, Vector lines, Image frame, int y, int h, int color) {
        // The frame is inset 6 pixels on each side, and the text starts 12 pixels in and 4 pixels
        // below the frame's top.
        drawFrame(g, frame, 6, y, width - 12, h);
        g.setColor(color);
        for (int i = 0; i < lines.size(); i++)
            g.drawString((String) lines.elementAt(i), 12, y + 4 + i * defaultFont.getHeight(), Graphics.LEFT | Graphics.TOP);
    }

    public final void drawSoftKeys(Graphics g, String left, String right) {
        int h = softKeyHeight();
        g.setClip(0, height - h, width, h);
        g.setColor(Theme.colorBorder);
        g.fillRect(0, height - h, width, h);
        g.setColor(Theme.colorBackground);
        g.setFont(defaultFont);
        if (left != null)
            g.drawString(left, 4, height - 2, Graphics.LEFT | Graphics.BOTTOM);
        if (right != null)
            g.drawString(right, width - 4, height - 2, Graphics.RIGHT | Graphics.BOTTOM);
    }

    /**
     * Keeps the original order.
     */
    private static Vector enabledCommands(Vector all) {
        Vector v = new Vector();
        for (int i = 0; i < all.size(); i++)
            if (((Command) all.elementAt(i)).isEnabled())
                v.addElement(all.elementAt(i));
        return v;
    }

    private Command rightCommand() {
        return defaultCommand != null && defaultCommand.isEnabled() ? defaultCommand : null;
    }

    /** Breaks the text into lines that fit the width, at line breaks and spaces. **/
    static Vector wrap(String text, Font f, int w) {
        Vector lines = new Vector();
        int start = 0;
        // Because of <=, a text ending in a newline gives a final empty line, and an empty text
        // gives one empty line.
        while (start <= text.length()) {
            int nl = text.indexOf('\n', start);
            String para = text.substring(start, nl == -1 ? text.length() : nl);
            // While a paragraph is too wide, it finds the longest prefix that fits, keeping at
            // least one character, then breaks at the last space within it and drops that space.
            // "hello world" that fits only up to "hello w" becomes "hello" and "world".
            while (f.stringWidth(para) > w && para.length() > 1) {
                int cut = para.length() - 1;
                while (cut > 1 && f.stringWidth(para.substring(0, cut)) > w)
                    cut--;
                int space = para.lastIndexOf(' ', cut);
                if (space > 0)
                    cut = space;
                lines.addElement(para.substring(0, cut));
                para = para.substring(space > 0 ? cut + 1 : cut);
            }
            lines.addElement(para);
            if (nl == -1)
                break;
            start = nl + 1;
        }
        return lines;
    }

    public static void drawBackground(Graphics g, int x, int y, int w, int h) {
        Image img = Theme.backgroundImage;
        // An image narrower than 2 pixels counts as missing, and the background colour is used.
        if (flatStyle || img == null || img.getWidth() < 2) {
            g.setColor(Theme.colorBackground);
            g.fillRect(x, y, w, h);
        } else {
            tile(g, img, 0, 0, img.getWidth(), img.getHeight(), x, y, w, h);
        }
    }

    /** A themed box: flat style fills and outlines it, the framed style draws the image as nine cells. **/
    public static void drawFrame(Graphics g, Image img, int x, int y, int w, int h) {
        if (flatStyle || img == null || img.getWidth() < 3 || img.getHeight() < 3) {
            g.setColor(Theme.colorBackground);
            g.fillRect(x, y, w, h);
            g.setColor(Theme.colorBorder);
            g.drawRect(x, y, w - 1, h - 1);
            return;
        }
        // The image is cut into a 3 by 3 grid; a 12 by 12 image gives 4 by 4 cells. The centre
        // tiles the inside, the edges tile along the sides, and the corners are drawn once.
        int c = img.getWidth() / 3;
        int r = img.getHeight() / 3;
        tile(g, img, c, r, c, r, x + c, y + r, w - 2 * c, h - 2 * r);
        tile(g, img, c, 0, c, r, x + c, y, w - 2 * c, r);
        tile(g, img, c, 2 * r, c, r, x + c, y + h - r, w - 2 * c, r);
        tile(g, img, 0, r, c, r, x, y + r, c, h - 2 * r);
        tile(g, img, 2 * c, r, c, r, x + w - c, y + r, c, h - 2 * r);
        tile(g, img, 0, 0, c, r, x, y, c, r);
        tile(g, img, 2 * c, 0, c, r, x + w - c, y, c, r);
        tile(g, img, 0, 2 * r, c, r, x, y + h - r, c, r);
        tile(g, img, 2 * c, 2 * r, c, r, x + w - c, y + h - r, c, r);
    }

    public static void drawFrame(Graphics g, int x, int y, int w, int h) {
        drawFrame(g, Theme.frameImage, x, y, w, h);
    }

    private static void tile(Graphics g, Image img, int sx, int sy, int sw, int sh, int x, int y, int w, int h) {
        // Saves the clip, narrows it to the target so partial tiles are cut off, then restores it;
        // w 10 with a 4-pixel cell draws 3 tiles, the last clipped to 2 pixels.
        int cx = g.getClipX(), cy = g.getClipY(), cw = g.getClipWidth(), ch = g.getClipHeight();
        g.clipRect(x, y, w, h);
        for (int yy = y; yy < y + h; yy += sh)
            for (int xx = x; xx < x + w; xx += sw)
                g.drawRegion(img, sx, sy, sw, sh, Sprite.TRANS_NONE, xx, yy, Graphics.LEFT | Graphics.TOP);
        g.setClip(cx, cy, cw, ch);
    }

    public static void drawHighlight(Graphics g, int x, int y, int w, int h) {
        // The colour is restored so callers keep drawing in their own colour.
        int color = g.getColor();
        g.setColor(Theme.colorHighlight);
        g.fillRect(x, y, w, h);
        g.setColor(color);
    }

    // Input

    protected boolean keyPressed(int keyCode) {
        lastInputTime = System.currentTimeMillis();
        // While a box is open every key is consumed: -6 or -5 answers 0, -7 answers 1, and other
        // keys do nothing.
        if (!boxes.isEmpty()) {
            if (keyCode == -6 || keyCode == -5)
                answer(0);
            else if (keyCode == -7)
                answer(1);
            return true;
        }
        // A key handler, when set, sees keys before the top widget.
        if (keyHandler != null && keyHandler.handleKey(keyCode))
            return true;
        Widget top = top();
        if (top != null && top.keyPressed(keyCode)) {
            repaintAll();
            return true;
        }
        // -6 runs the only enabled command directly or opens the menu when there are several,
        // matching the left label drawn in paint.
        if (keyCode == -6) {
            Vector menu = enabledCommands(commands);
            if (menu.size() == 1)
                dispatch((Command) menu.elementAt(0));
            else if (menu.size() > 1)
                DisplayManager.activeMenu.open(menu);
            return true;
        }
        // -7 runs the default command, or else removes the top widget when something lies beneath
        // it.
        if (keyCode == -7) {
            if (rightCommand() != null)
                dispatch(rightCommand());
            else if (stack.size() > 1)
                goBack(top);
            return true;
        }
        return false;
    }

    protected boolean keyReleased(int keyCode) {
        Widget top = top();
        return top != null && top.keyReleased(keyCode);
    }

    /** Held navigation and delete keys repeat. **/
    protected boolean keyRepeated(int keyCode) {
        // -1 to -4 and -8 repeat as presses; other held keys do not.
        if (keyCode >= -4 && keyCode <= -1 || keyCode == -8)
            return keyPressed(keyCode);
        return false;
    }

    protected boolean pointerPressed(int px, int py) {
        lastInputTime = System.currentTimeMillis();
        Widget top = top();
        // Presses on the soft key bar, or while a box is open, reach no widget; the release
        // handles them.
        return boxes.isEmpty() && py < height - softKeyHeight() && top != null && top.pointerPressed(px, py);
    }

    protected boolean pointerReleased(int px, int py) {
        if (!boxes.isEmpty() || py >= height - softKeyHeight())
            return keyPressed(px < width / 2 ? -6 : -7);
        Widget top = top();
        boolean done = top != null && top.pointerReleased(px, py);
        // The widget picked by the press is cleared on every release.
        activeWidget = null;
        repaintAll();
        return done;
    }

    protected boolean pointerDragged(int px, int py) {
        Widget top = top();
        boolean done = boxes.isEmpty() && top != null && top.pointerDragged(px, py);
        if (done)
            repaintAll();
        return done;
    }

    /** A command with sub-commands opens them as a menu; any other runs on the dispatcher. **/
    void dispatch(Command c) {
        if (c.subCommands.size() > 0)
            DisplayManager.activeMenu.open(enabledCommands(c.subCommands));
        else
            dispatcher.dispatch(c);
    }

    public void setKeyboardVisible(boolean visible) {
        Widget top = top();
        // Showing the keyboard creates a CharPicker for the current input listener; hiding removes
        // it only if it is on top.
        if (visible && InputRouter.listener != null)
            new CharPicker().setListener(InputRouter.listener);
        else if (!visible && top instanceof CharPicker)
            goBack(top);
    }

    public void openUrl(String url) {
        try {
            Main.instance.platformRequest(url);
        } catch (Exception e) {
            // Failures to open the link show as an error box.
            showError(e.toString());
        }
    }

    public String getTimeString() {
        Calendar c = Calendar.getInstance();
        int h = c.get(Calendar.HOUR_OF_DAY);
        int m = c.get(Calendar.MINUTE);
        // 9:05 gives "09:05".
        return (h < 10 ? "0" : "") + h + (m < 10 ? ":0" : ":") + m;
    }

    // Messages and status

    public static void showStatus(String text) {
        display.status = text;
        // Also starts the busy animation, which clearStatus stops.
        display.busy.start();
        repaintAll();
    }

    public static void clearStatus() {
        display.status = null;
        display.busy.stop();
        repaintAll();
    }

    public static void showError(String text) {
        display.addBox(text, false, true);
    }

    public static void showInfo(String text) {
        display.addBox(text, false, false);
    }

    /** Asks a yes or no question and waits for the answer; 0 means yes. Not for the canvas's thread. **/
    public static int confirm(String text) {
        // Waits on the box's own monitor, so answer on the input thread wakes only this caller; an
        // interrupt counts as no (1).
        Box b = display.addBox(text, true, false);
        synchronized (b) {
            while (b.answer == -1) {
                try {
                    b.wait();
                } catch (InterruptedException e) {
                    return 1;
                }
            }
        }
        return b.answer;
    }

    private Box addBox(String text, boolean question, boolean error) {
        Box b = new Box();
        b.text = text;
        b.question = question;
        b.error = error;
        // Boxes queue, and a new one shows only after the ones before it are answered.
        boxes.addElement(b);
        repaintAll();
        return b;
    }

    private void answer(int a) {
        // The box leaves the queue before its waiter is woken, so the repaint shows the next one.
        Box b = (Box) boxes.elementAt(0);
        boxes.removeElementAt(0);
        synchronized (b) {
            b.answer = a;
            b.notifyAll();
        }
        repaintAll();
    }

    public static void showNotification(String text, int ms) {
        // A later call replaces any notification still showing.
        display.notification = text;
        display.notificationEnd = System.currentTimeMillis() + ms;
        repaintAll();
    }

    public static void vibrate(int ms) {
        display.lcd.vibrate(ms);
    }

    public static void setBacklight(int ms) {
        display.lcd.flashBacklight(ms);
    }

    /** Plays a bundled sound at the set volume; a device without sound stays silent. **/
    public static void playSound(String path) {
        // Volume 0 means muted, and no player is created then.
        if (soundVolume == 0)
            return;
        try {
            // The resource is played as WAV; the player is started and not kept, and failures are
            // printed.
            Player p = Manager.createPlayer(AppDisplay.class.getResourceAsStream(path), "audio/x-wav");
            p.realize();
            VolumeControl volume = (VolumeControl) p.getControl("VolumeControl");
            if (volume != null)
                volume.setLevel(soundVolume);
            p.start();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
