/*
 * Lists the IM accounts from Main.accounts as check boxes and lets the user add, remove, enable or
 * connect them. open rebuilds the list, creating each account's box once and syncing it with
 * enabled. The add form takes a protocol, login and secret and creates an account whose id packs
 * the protocol index above its list position in the low four bits. Removal is refused while
 * connected and renumbers the remaining accounts.
 */
package unnamed;

import shm.mobile.shmessenger.Main;

/**
 * The IM accounts, each with the check box that enables it; accounts are added on a small form
 * and removed while disconnected. Enabling one while connected connects it.
 */
public final class AccountsForm extends Screen implements CommandListener, ToggleListener {
    private final Command addCommand;
    private final Command removeCommand;
    private final Command connectCommand;
    private final Screen addForm;
    private final ChoiceBox protocolBox;
    private final TextField loginField;
    private final TextField secretField;
    private final Command okCommand;

    /**
     * Both screens send their commands here, and handleCommand tells them apart by identity;
     * connectCommand is added to no screen and is only dispatched from allowChange.
     */
    AccountsForm(Messenger owner) {
        super(owner, new FormStyle());
        setLabel(Strings.get("accountsTitle"));
        addCommand = new Command(this, Strings.get("accountsCmdAdd"));
        removeCommand = new Command(this, Strings.get("accountsCmdRemove"));
        connectCommand = new Command(this, Strings.get("mainCmdSignIn"));
        addCommand(addCommand);
        addCommand(removeCommand);
        setListener(this);
        addForm = new Screen(owner, new FormStyle());
        addForm.setLabel(Strings.get("accountAddTitle"));
        protocolBox = new ChoiceBox(addForm, Strings.get("accountProtocol"));
        for (int i = 0; i < UiListener.protocolNames.length; i++)
            protocolBox.addItem(UiListener.protocolNames[i]);
        loginField = new TextField(addForm, Strings.get("accountLogin"));
        secretField = new TextField(addForm, Strings.get("accountSecret"));
        addForm.append(protocolBox);
        addForm.append(loginField);
        addForm.append(secretField);
        okCommand = new Command(addForm, Strings.get("shGUICmdOk"));
        addForm.addCommand(okCommand);
        addForm.setListener(this);
    }

    final void open() {
        // Removes from the end, so emptying the list never shifts an element still to be removed.
        while (!getItems().isEmpty())
            remove((Widget) getItems().lastElement());
        for (int i = 0; i < Main.accounts.size(); i++) {
            Contact c = (Contact) Main.accounts.elementAt(i);
            if (c.checkBox == null) {
                // The protocol name comes from id >> 4; id 0x21 is protocol 2 at list position 1.
                c.checkBox = new CheckBoxItem(this, UiListener.protocolNames[c.id >> 4] + " (" + c.name + ")");
                c.checkBox.setListener((ToggleListener) this);
            }
            c.checkBox.setChecked(c.enabled);
            append(c.checkBox);
        }
        display.show(this);
    }

    /** The box changes after this returns, so the account takes the opposite of its state now. **/
    public final boolean allowChange(CheckBoxItem item) {
        Contact c = accountOf(item);
        c.enabled = !item.isChecked();
        // While connected, enabling dispatches the connect command, and disabling a connected
        // account resets it in Main and drops it from ChatManager; offline, only the flag changes.
        if (Main.isConnected()) {
            if (c.enabled) {
                display.dispatch(connectCommand);
            } else if (c.connected) {
                Main.instance.resetAccount(c);
                ChatManager.instance.removeAccount(c);
            }
        }
        return true;
    }

    private static Contact accountOf(Widget item) {
        // Matches by box identity and returns null when the widget belongs to no account.
        for (int i = 0; i < Main.accounts.size(); i++)
            if (((Contact) Main.accounts.elementAt(i)).checkBox == item)
                return (Contact) Main.accounts.elementAt(i);
        return null;
    }

    public final void handleCommand(Command c) {
        if (c == addCommand) {
            loginField.replaceText("");
            secretField.replaceText("");
            addForm.setFocus(loginField);
            display.show(addForm);
        } else if (c == okCommand) {
            // An empty login is ignored, and the list stops at 15 accounts so that a position fits
            // the low four bits.
            if (loginField.getText().length() > 0 && Main.accounts.size() < 15) {
                Contact account = new Contact();
                // Protocol 1 with 3 accounts already listed gives id 0x13.
                account.id = protocolBox.getSelectedIndex() << 4 | Main.accounts.size();
                account.name = loginField.getText();
                account.secret = secretField.getText();
                account.enabled = true;
                Main.accounts.addElement(account);
            }
            // The list is reopened even when nothing was added; while connected, connect runs at
            // once for the new account.
            open();
            if (Main.isConnected())
                Main.connect();
        } else if (c == removeCommand && focus != null) {
            if (Main.isConnected()) {
                AppDisplay.showError(Strings.get("errAccountsConnected"));
                return;
            }
            // If focus is not an account's box, accountOf returns null and nothing is removed.
            Main.accounts.removeElement(accountOf(focus));
            // the low four bits of an id are the account's place in the list
            for (int i = 0; i < Main.accounts.size(); i++) {
                Contact account = (Contact) Main.accounts.elementAt(i);
                // After the account at position 1 is removed, id 0x12 becomes 0x11.
                account.id = account.id & ~0xf | i;
            }
            open();
        } else if (c == connectCommand) {
            Main.connect();
        }
    }
}
