package unnamed;

import java.util.Vector;

/**
 * A soft-key or menu action owned by a widget; it is handed to the owner's command listener. A
 * command with sub-commands opens them as a sub-menu.
 */
public class Command {
    private final Widget owner;
    private final String label;
    private boolean enabled = true;
    /**
     * A non-empty vector makes the menu show this command with a trailing " >".
     */
    Vector subCommands = new Vector();

    public Command(Widget owner, String label) {
        this.owner = owner;
        this.label = label;
    }

    public final Widget getOwner() {
        return owner;
    }

    public final String getLabel() {
        return label;
    }

    /**
     * Only stores the flag; whatever shows or dispatches the command has to check isEnabled.
     */
    public final void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }

    public final boolean isEnabled() {
        return enabled;
    }

    public final void addSubCommand(Command c) {
        subCommands.addElement(c);
    }

    /**
     * Returns the label, so the command displays as its label wherever it is shown as text.
     */
    public String toString() {
        return label;
    }
}
