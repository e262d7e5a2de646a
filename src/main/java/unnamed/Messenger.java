package unnamed;

/**
 * Base of the containers every widget reports to: the display and its screens. It keeps the
 * shown and active state and the height of the screen area.
 */
public abstract class Messenger extends Widget {
    /** Height of the area the container is shown in. **/
    int screenHeight;
    boolean active;

    Messenger() {}

    public Messenger(Messenger owner) {
        super(owner);
    }

    /** Repaints the display while this container is shown. **/
    public void refresh() {
        if (visible)
            display.repaintAll();
    }

    /** The soft keys are taken again from the focused widgets at the next paint. **/
    public void updateCommands() {
        refresh();
    }

    /** Sizes are measured again before the next paint. **/
    public void invalidate() {
        laidOut = false;
        // A nested screen's height feeds the outer screen's layout, so the outer one must be laid
        // out again too; a top-level container only repaints.
        if (owner instanceof Screen)
            owner.invalidate();
        else
            refresh();
    }

    /** A width or height of -1 keeps the current one. **/
    public void setSize(int w, int h) {
        // This takes the same lock as Screen's layout, so a size change never lands in the middle
        // of a layout.
        synchronized (lock) {
            if (w != -1)
                width = w;
            if (h != -1)
                height = h;
        }
    }

    public final void setActive(boolean active) {
        // The flag is stored before the callback, so overrides already see the new value.
        this.active = active;
        onActiveChanged(active);
    }

    public final void setShown(boolean shown) {
        // Nothing is stored here; an override of onShowChanged must call super, or visible never
        // changes.
        onShowChanged(shown);
    }

    /** The active container holds the input focus. **/
    protected void onActiveChanged(boolean active) {
        setFocused(active);
    }

    protected void onShowChanged(boolean visible) {
        setVisible(visible);
    }
}
