/*
 * Shows a vector of commands as list rows, marking each one that has sub-commands with a trailing
 * " >". On selection the menu closes itself and then hands the chosen command to the display's
 * dispatch.
 */
package unnamed;

import java.util.Vector;

/**
 * The list of commands the left soft key opens; a command with sub-commands opens them in turn.
 */
public final class CommandMenu extends BaseList implements BuddyListener {
    private Vector commands = new Vector();

    CommandMenu(Messenger owner) {
        super(owner);
        setLabel(Strings.get("shGUICmdMenu"));
        setBuddyListener(this);
    }

    final void open(Vector menu) {
        commands = menu;
        clearItems();
        for (int i = 0; i < menu.size(); i++) {
            Command c = (Command) menu.elementAt(i);
            addItem(new BuddyItem(c.subCommands.size() > 0 ? c.getLabel() + " >" : c.getLabel(), null));
        }
        display.show(this);
    }

    public final void selectItem(int index) {
        // Closing first steps the display back from this menu before the command acts.
        close();
        display.dispatch((Command) commands.elementAt(index));
    }

    public final void close() {
        display.goBack(this);
    }
}
