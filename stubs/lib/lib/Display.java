package lib;

import javax.microedition.lcdui.Displayable;

/**
 * Stand-in for the runtime adapter's Display: a thin wrapper over javax.microedition.lcdui.Display,
 * whose constructor is not open to subclasses.
 */
public final class Display {
    private final javax.microedition.lcdui.Display display;

    private Display(javax.microedition.lcdui.Display display) {
        this.display = display;
    }

    public static Display getDisplay(javax.microedition.midlet.MIDlet midlet) {
        return new Display(javax.microedition.lcdui.Display.getDisplay(midlet));
    }

    public void setCurrent(Displayable d) {
        display.setCurrent(d);
    }

    public Displayable getCurrent() {
        return display.getCurrent();
    }

    public boolean vibrate(int ms) {
        return display.vibrate(ms);
    }

    public boolean flashBacklight(int ms) {
        return display.flashBacklight(ms);
    }
}
