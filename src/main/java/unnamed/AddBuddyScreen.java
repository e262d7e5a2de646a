/*
 * Shows a form with an id field and a list of accounts for starting a conversation.
 * refreshAccounts fills the list from Main.accounts and shows the screen, and handleCommand walks
 * the same vector with the same filter to map the chosen list index back to an account. Both
 * filters must therefore match, and the vector must not change in between.
 */
package unnamed;

import shm.mobile.shmessenger.Main;

public final class AddBuddyScreen extends Screen implements CommandListener {
    public AddBuddyScreen(Messenger owner) {
        super(owner, new FormStyle());
        setLabel(Strings.get("newIMTitle"));
        
        idField = new TextField(this, Strings.get("addBuddyId"));
        accountList = new ChoiceBox(this, Strings.get("addBuddyAccount"));
        
        append(idField);
        append(accountList);
        addCommand(openCommand);
        addCommand(cancelCommand);
        setDefaultCommand(cancelCommand);
        setListener(this);
    }
    
    public final void refreshAccounts() {
        idField.replaceText("");
        accountList.clearItems();
        for (int i = 0; i < Main.accounts.size(); i++) {
            Contact c;
            // Only accounts that are connected and have flag 32 set are listed.
            if ((c = (Contact) Main.accounts.elementAt(i)).connected && Main.hasFlag(c.id, 32)) {
                // The service name is chosen by the id shifted right by four bits, so its higher
                // bits index protocolNames.
                accountList.addItem(UiListener.protocolNames[c.id >> 4] + " (" + c.name + ")");
            }
        }
        // With no listable account the error is shown and the screen is never displayed.
        if (accountList.getItemCount() == 0) {
            AppDisplay.showError(ChatManager.noAccountText);
            return;
        }
        setFocus(idField);
        Widget.display.show(this);
    }
    
    public final void handleCommand(Command c) {
        if (c == openCommand) {
            Contact account = null;
            int sel = accountList.getSelectedIndex();
            // Map the selected list index back to the account, skipping the accounts not listed
            for (int ii = 0, i = 0; ii <= sel; ii++, i++) {
                // Example: accounts A (listed), B (not listed) and C (listed) with sel 1: A takes
                // ii 0, B undoes its step, and C takes ii 1, so account ends as C.
                account = (Contact) Main.accounts.elementAt(i);
                if (!account.connected || !Main.hasFlag(account.id, 32)) {
                    ii--;
                }
            }
            // The contact opens only for an active account and a non-empty id; the screen closes
            // either way.
            if (Main.isAccountActive(account.id) && idField.getText().length() != 0) {
                Main.instance.openContact(account.id, idField.getText());
            }
            Widget.display.goBack(this);
        } else if (c == cancelCommand) {
            Widget.display.goBack(this);
        }
    }
    
    private TextField idField;
    private ChoiceBox accountList;
    private final Command openCommand = new Command(this, Strings.get("newIMCmdOpen"));
    private final Command cancelCommand = new Command(this, Strings.get("shGUICmdCancel"));
}
