package unnamed;

import java.util.Vector;

import shm.mobile.shmessenger.Main;

/**
 * Moves a buddy between groups of the same account.
 */
public final class MoveBuddyScreen extends Screen implements CommandListener {
	private ChoiceBox buddySelector;

	private InfoItem infoItem;

	private final Command moveCmd;

	private final Command cancelCmd;

	private final String titleText;

	private final String labelText;

	private Buddy buddy;

	private String targetGroupName;

	public MoveBuddyScreen(Messenger messenger) {
		super(messenger, new FormStyle());
		moveCmd = new Command(this, Strings.get("moveBuddyCmdMove"));
		cancelCmd = new Command(this, Strings.get("shGUICmdCancel"));
		titleText = Strings.get("moveBuddyTitle");
		labelText = Strings.get("moveBuddyLabel");
		setLabel(titleText);
		infoItem = new InfoItem(this);
		infoItem.disableTraversal(false);
		buddySelector = new ChoiceBox(this);
		append(infoItem);
		append(buddySelector);
		addCommand(moveCmd);
		setDefaultCommand(cancelCmd);
		setListener(this);
	}

	/**
	 * groupName is the buddy's current group. Only groups of the buddy's account are offered as
	 * targets.
	 */
	public final void show(Vector availableGroups, String groupName, Buddy buddy) {
		targetGroupName = groupName;
		this.buddy = buddy;
		infoItem.setText(Strings.format(labelText, new String[] { buddy.title }));
		buddySelector.clearItems();
		for (int idx = 0; idx < availableGroups.size(); ++idx) {
			BuddyData data = ((ListEntry) availableGroups.elementAt(idx)).data;
			if (data.accountId == buddy.accountId) {
				buddySelector.addItem(data.name);
			}
		}
		setFocus(buddySelector);
	}

	public final void handleCommand(Command command) {
		if (command.equals(moveCmd)) {
			String groupName = (String) buddySelector.getSelectedItem();
			// The server is told about the move first, then the local list is updated, then the
			// previous screen returns. targetGroupName holds the source group.
			Main.connection.moveBuddy(buddy.accountId, buddy.name, targetGroupName, groupName);
			ChatManager.instance.buddyList.moveBuddy(buddy, targetGroupName, groupName);
			ChatManager.instance.goBack();
		} else if (command.equals(cancelCmd)) {
			ChatManager.instance.goBack();
		}
	}
}
