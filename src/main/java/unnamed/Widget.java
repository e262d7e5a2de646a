/*
 * Base class for the form widgets. It keeps position, size, padding and focus state, a list of
 * commands with an optional default, and a CommandListener that dispatchCommand forwards to.
 * Subclasses supply layout and paint, and the input hooks return false, meaning the event is not
 * consumed, unless overridden. All widgets share the static display, through which repaints and
 * command flushes go, and the static lock that guards position and size updates.
 */
package unnamed;

import java.util.Vector;

import javax.microedition.lcdui.Graphics;

public abstract class Widget {
    // Position and size
    protected int x;
    protected int y;
    protected int width;
    protected int height;
    
    // Preferred size
    protected int prefWidth = -1;
    protected int prefHeight = -1;
    
    // Padding
    protected int padX = 2;
    protected int padY = 2;
    
    // State
    protected boolean laidOut;
    protected boolean focused;
    protected boolean visible;
    protected boolean traversable = true;
    
    /** Reference to the messenger screen that owns this widget. **/
    protected Messenger owner;

    /** The widget's label. **/
    protected String label;
    
    /** Key handler (optional) **/
    protected KeyHandler keyHandler;
    
    /** The list of Commands configured on the widget. **/
    private Vector commands = new Vector();
    
    /** The widget's default Command. **/
    protected Command defaultCommand;
    
    /**
     * Created by cinitclone; setPosition and TextLabel.layout synchronize on it, so it must exist
     * before either runs.
     */
    protected static Object lock;
    
    /**
     * Shared by every widget; it must be set before any repaint, focus gain or command flush.
     */
    protected static AppDisplay display;
    private Object data;
    private CommandListener listener = null;
    
    static {
        Static.regClass(28);
        cinitclone();
    }
    
    public static void cinitclone() {
        lock = new Object();
    }
    
    public final void setListener(CommandListener l) {
        listener = l;
    }
    
    /**
     * With no listener set, the command is dropped.
     */
    final void dispatchCommand(Command c) {
        if (listener != null) {
            listener.handleCommand(c);
        }
    }
    
    /**
     * Leaves owner null.
     */
    Widget() {}
    
    public Widget(Messenger owner) {
        this.owner = owner;
    }
    
    protected abstract void layout(int availWidth, int containerHeight);

    protected void setPosition(int x, int y) {
        synchronized (lock) {
            this.x = x;
            this.y = y;
        }
    }

    protected void setFocused(boolean f) {
        // Only gaining focus repaints, and the repaint is requested before the flag changes.
        if (f) {
            display.repaintAll();
        }
        focused = f;
    }
    
    protected void setVisible(boolean visible) {
        this.visible = visible;
    }
    
    protected abstract void paint(Graphics g, boolean highlight);
    
    public void refreshIfVisible() {
        // Nothing is repainted while the visible flag is false.
        if (visible) {
            display.repaintWidget(this);
        }
    }
    
    /** Flush the list of Commands in the widget to the current Display. **/
    protected void flushCommands() {
        // Commands are appended to the display's list rather than replacing it, and the default is
        // taken only if the display has none yet, so the first widget flushed with a default wins.
        for (int i = 0; i < commands.size(); i++) {
            display.commands.addElement(commands.elementAt(i));
        }
        if (defaultCommand != null && display.defaultCommand == null) {
            display.defaultCommand = defaultCommand;
        }
    }
    
    /** Repaint the whole display. **/
    protected static void repaint() {
        display.repaintAll();
    }
    
    /**
     * Add a Command to the Widget.
     * @param c the Command to add.
     */
    public final void addCommand(Command c) {
        commands.addElement(c);
        // A repaint follows only when the widget is focused.
        if (focused)
            display.repaintAll();
    }
    
    /**
     * Set the default Command of the Widget.
     * @param c the new default Command.
     */
    public final void setDefaultCommand(Command c) {
        defaultCommand = c;
        if (focused)
            display.repaintAll();
    }
    
    /** Get the default Command currently configured on the Widget. **/
    public final Command getDefaultCommand() {
        return defaultCommand;
    }
    
    /**
     * Hooks return true to consume an event; the base versions consume nothing.
     */
    protected boolean keyPressed(int keyCode) {
        return false;
    }
    
    protected boolean keyReleased(int keyCode) {
        return false;
    }
    
    protected boolean pointerPressed(int px, int py) {
        return false;
    }
    
    protected boolean pointerReleased(int px, int py) {
        return false;
    }
    
    protected boolean pointerDragged(int px, int py) {
        return false;
    }
    
    public void setKeyHandler(KeyHandler keyHandler) {
        this.keyHandler = keyHandler;
    }
    
    // Public getters
    
    public final int getWidth() {
        return width;
    }
    
    public final int getHeight() {
        return height;
    }

    public void setLabel(String text) {
        label = text;
    }
    
    public final String getLabel() {
        return label;
    }

    public final void setPadX(int padX) {
        this.padX = padX;
    }
    
    public final void setPadY(int padY) {
        this.padY = padY;
    }

    public final void disableTraversal(boolean traversable) {
        this.traversable = false;
    }
    
    public final boolean isVisible() {
        return visible;
    }
    
    public final boolean isFocused() {
        return focused;
    }
    
    public final Object getData() {
        return data;
    }
    
    public final void setData(Object data) {
        this.data = data;
    }
    
    /**
     * Nulls the statics; cinitclone must run again before any setPosition, since synchronizing on
     * a null lock throws.
     */
    public static void clears() {
        display = null;
        lock = null;
    }
}
