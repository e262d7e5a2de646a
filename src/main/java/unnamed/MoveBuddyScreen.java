/*
 * Form for moving a buddy to another group. show records the buddy and its source group and fills
 * a choice box with the group names of the buddy's account. The move command then tells the
 * server, updates the local buddy list and goes back. show must run before the move command,
 * because handleCommand uses the buddy and group that show stored.
 */
package unnamed;

import java.util.Vector;

import shm.mobile.shmessenger.Main;

public final class MoveBuddyScreen extends Screen implements CommandListener {
	private ChoiceBox groupSelector;

	private InfoItem infoItem;

	private final Command moveCmd;

	private final Command cancelCmd;

	private final String labelText;

	private Buddy buddy;

	private String fromGroup;

	public MoveBuddyScreen(Messenger messenger) {
		super(messenger, new FormStyle());
		moveCmd = new Command(this, Strings.get("moveBuddyCmdMove"));
		cancelCmd = new Command(this, Strings.get("shGUICmdCancel"));
		labelText = Strings.get("moveBuddyLabel");
		setLabel(Strings.get("moveBuddyTitle"));
		infoItem = new InfoItem(this);
		infoItem.disableTraversal(false);
		groupSelector = new ChoiceBox(this);
		append(infoItem);
		append(groupSelector);
		addCommand(moveCmd);
		// Cancel is the default command and only returns to the previous screen.
		setDefaultCommand(cancelCmd);
		setListener(this);
	}

	/**
	 * fromGroup is the buddy's current group. Only groups of the buddy's account are offered as
	 * targets.
	 */
	public final void show(Vector availableGroups, String fromGroup, Buddy buddy) {
		this.fromGroup = fromGroup;
		this.buddy = buddy;
		infoItem.setText(Strings.format(labelText, new String[] { buddy.title }));
		groupSelector.clearItems();
		// Each entry is a ListEntry whose data carries the group's account id and name; groups of
		// other accounts are skipped.
		for (int idx = 0; idx < availableGroups.size(); ++idx) {
			BuddyData data = ((ListEntry) availableGroups.elementAt(idx)).data;
			if (data.accountId == buddy.accountId) {
				groupSelector.addItem(data.name);
			}
		}
		setFocus(groupSelector);
	}

	public final void handleCommand(Command command) {
		if (command.equals(moveCmd)) {
			String toGroup = (String) groupSelector.getSelectedItem();
			// The server is told about the move first, then the local list is updated, then the
			// previous screen returns.
			Main.connection.moveBuddy(buddy.accountId, buddy.name, fromGroup, toGroup);
			ChatManager.instance.buddyList.moveBuddy(buddy, fromGroup, toGroup);
			ChatManager.instance.goBack();
		} else if (command.equals(cancelCmd)) {
			ChatManager.instance.goBack();
		}
	}
}
