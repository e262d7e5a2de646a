package unnamed;

import shm.mobile.shmessenger.Main;

public final class CreateGroupForm extends Screen implements CommandListener {
	private static String titleText;
	private static String groupNameLabel;
	private static String addBuddyLabel;
	private static String createLabel;
	private static String cancelLabel;

	private final Command createCommand;
	private final Command cancelCommand;
	private ChoiceBox buddyList;
	private TextField nameField;

	public static void cinitclone() {
		titleText = Strings.get("createGroupTitle");
		groupNameLabel = Strings.get("createGroupName");
		addBuddyLabel = Strings.get("addBuddyAccount");
		createLabel = Strings.get("createGroupCmdCreate");
		cancelLabel = Strings.get("shGUICmdCancel");
	}

	public CreateGroupForm(Messenger owner) {
		super(owner, new FormStyle());
		createCommand = new Command(this, createLabel);
		cancelCommand = new Command(this, cancelLabel);
		setLabel(titleText);
		buddyList = new ChoiceBox(this, addBuddyLabel);
		nameField = new TextField(this, groupNameLabel);
		append(buddyList);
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
		buddyList.clearItems();
		int i = 0;

		while (i < Main.accounts.size()) {
			Contact contact = (Contact) Main.accounts.elementAt(i);
			if (contact.connected && Main.hasFlag(contact.id, 4096)) {
				buddyList.addItem(contact);
			}
			i++;
		}
		if (buddyList.getItemCount() == 0) {
			AppDisplay.showError(ChatManager.noAccountText);
			return;
		}
		display.show(this);
	}

	/**
	 * Expects a selected buddy. The contact is read before the command is checked, so Cancel reads
	 * it too.
	 */
	public final void handleCommand(Command command) {
		Contact contact = (Contact) buddyList.getSelectedItem();
		String topic = nameField.getText();

		// For ids whose value shifted right by 4 equals 1, spaces in the group name become
		// underscores.
		if (contact.id >> 4 == 1) {
			topic = topic.replace(' ', '_');
		}
		if (command.equals(createCommand)) {
			// An empty name closes the form without creating anything.
			if (topic.length() > 0) {
				ChatManager.instance.buddyList.ensureGroupIndex(contact.id, topic);
				ChatManager.instance.buddyList.refresh();
				Main.connection.addGroup(contact.id, topic);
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
		addBuddyLabel = null;
		createLabel = null;
		cancelLabel = null;
	}

	static {
		Static.regClass(4);
		cinitclone();
	}
}
