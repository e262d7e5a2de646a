/*
 * Collects an account and a group name, then creates that group both in the local buddy list and
 * on the server connection. refreshAccounts must fill the account list and show the form before
 * handleCommand runs, because handleCommand reads the selected account. Cancel is the default
 * command and Create is added as an extra one; both return to the previous screen.
 */
package unnamed;

import shm.mobile.shmessenger.Main;

public final class CreateGroupForm extends Screen implements CommandListener {
	private static String titleText;
	private static String groupNameLabel;
	private static String accountLabel;
	private static String createLabel;
	private static String cancelLabel;

	private final Command createCommand;
	private final Command cancelCommand;
	private ChoiceBox accountList;
	private TextField nameField;

	public static void cinitclone() {
		titleText = Strings.get("createGroupTitle");
		groupNameLabel = Strings.get("createGroupName");
		accountLabel = Strings.get("addBuddyAccount");
		createLabel = Strings.get("createGroupCmdCreate");
		cancelLabel = Strings.get("shGUICmdCancel");
	}

	public CreateGroupForm(Messenger owner) {
		super(owner, new FormStyle());
		// The command labels come from static fields, which the static block fills before any
		// instance exists.
		createCommand = new Command(this, createLabel);
		cancelCommand = new Command(this, cancelLabel);
		setLabel(titleText);
		accountList = new ChoiceBox(this, accountLabel);
		nameField = new TextField(this, groupNameLabel);
		append(accountList);
		append(nameField);
		addCommand(createCommand);
		setDefaultCommand(cancelCommand);
		setListener(this);
	}

	/**
	 * Lists only accounts that are connected and have flag 4096. With none, it shows a warning and
	 * the form is not displayed.
	 */
	public final void refreshAccounts() {
		accountList.clearItems();
		int i = 0;

		while (i < Main.accounts.size()) {
			Contact account = (Contact) Main.accounts.elementAt(i);
			if (account.connected && Main.hasFlag(account.id, 4096)) {
				accountList.addItem(account);
			}
			i++;
		}
		if (accountList.getItemCount() == 0) {
			AppDisplay.showError(ChatManager.noAccountText);
			return;
		}
		display.show(this);
	}

	/**
	 * Expects a selected account. The account is read before the command is checked, so Cancel reads
	 * it too.
	 */
	public final void handleCommand(Command command) {
		Contact account = (Contact) accountList.getSelectedItem();
		String groupName = nameField.getText();

		// For account ids 16 to 31, spaces become underscores, so "My Friends" becomes
		// "My_Friends".
		if (account.id >> 4 == 1) {
			groupName = groupName.replace(' ', '_');
		}
		if (command.equals(createCommand)) {
			// An empty name just closes the form. Otherwise the local list is updated and redrawn
			// before the group is sent on the connection.
			if (groupName.length() > 0) {
				ChatManager.instance.buddyList.ensureGroupIndex(account.id, groupName);
				ChatManager.instance.buddyList.refresh();
				Main.connection.addGroup(account.id, groupName);
			}
			display.goBack(this);
			return;
		}

		if (command.equals(cancelCommand)) {
			display.goBack(this);
		}
	}

	public static void clears() {
		titleText = null;
		groupNameLabel = null;
		accountLabel = null;
		createLabel = null;
		cancelLabel = null;
	}

	static {
		Static.regClass(4);
		cinitclone();
	}
}
