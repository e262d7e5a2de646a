/*
 * One chat window for either a single buddy or a conference. It adds commands according to the
 * account's flags, shows sent and received text grouped into message blocks with inline smiley
 * images, and sends text, buzzes and files through Main.connection. Every instance shares the
 * static state: localized strings, one calendar, the smiley tables read from a pak resource, one
 * smiley picker and one key handler. cinitclone builds that state and clears empties it, so
 * cinitclone must run before a chat is created. Text goes through appendMessage and
 * appendWithSmileys into MessageItem blocks that are appended to the ChatList.
 */
package unnamed;

import java.io.DataInputStream;
import java.io.InputStream;
import java.util.Calendar;
import java.util.Date;
import java.util.Enumeration;
import java.util.Vector;

import javax.microedition.lcdui.Image;

import shm.mobile.shmessenger.Main;

public final class ChatScreen extends Screen implements MessageSink, UiListener, BuddyListener,
		CommandListener, KeyHandler {
	private static String captureSendTitle;

	private static String offlineErrorMsg;

	private static String confJoinedFormat;

	private static String confLeftFormat;

	private static String ignoreFormat;

	private static String invitedFormat;

	/**
	 * Read from the pak header; the image data starts at byte 4 + this value, and
	 * appendWithSmileys skips to that position.
	 */
	private static int smileyDataOffset;

	/**
	 * One slot per image in the pak; null until appendWithSmileys first loads it.
	 */
	private static Image[] smileyImages;

	/**
	 * Smiley text codes, kept parallel to smileyIndexes, which holds the image slot for each code.
	 */
	private static String[] smileyCodes;

	private static int[] smileyIndexes;

	/**
	 * Only used to reach getClass().getResourceAsStream for the pak resource.
	 */
	private static Object resourceOwner;

	/**
	 * Single calendar shared by every chat screen for formatting message timestamps.
	 */
	private static Calendar calendar;

	private static KeyHandler chatKeyHandler;

	static SmileyPanel smileyPicker;

	public Image avatar = null;

	private final Screen chatList;

	private final TextField inputField;

	private final LinkItem statusBar;

	private final Command closeCmd;

	private final Command sendCmd;

	private final Command smileyCmd;

	private final Command buzzCmd;

	private final Command avatarCmd;

	private final Command showAvatarCmd;

	private final Command hideAvatarCmd;

	private final Command transfersCmd;

	private final Command sendImageCmd;

	private final Command sendFileCmd;

	private final Command ignoreBuddyCmd;

	private final Command confInviteCmd;

	private final Command confLeaveCmd;

	private final Command showParticipantsCmd;

	private final Command hideParticipantsCmd;

	private Buddy buddy;

	private BuddyGroup group;

	private Contact account;

	/**
	 * Block that new text is appended to; appendMessage replaces it when the sender, sender type
	 * or time string changes.
	 */
	private MessageItem currentMessage;

	/**
	 * This value, lastSender and lastSenderType describe the last appended text and are compared
	 * by appendMessage; the empty strings and -1 set in the constructor never match a first
	 * message.
	 */
	private String lastDate;

	private String lastSender;

	private int lastSenderType;

	/**
	 * Read by ChatList through isAvatarShown.
	 */
	private boolean avatarVisible;

	/**
	 * Only created for conference chats and null in buddy chats.
	 */
	private ParticipantList participantList;

	static {
		Static.regClass(16);
		// Static state is built when the class is loaded, right after the class is registered.
		cinitclone();
	}

	public static void cinitclone() {
		captureSendTitle = Strings.get("imCaptureAndSend");
		offlineErrorMsg = Strings.get("errOfflineMessage");
		confJoinedFormat = Strings.get("imConfJoined");
		confLeftFormat = Strings.get("imConfLeft");
		ignoreFormat = Strings.get("imMsgIgnore");
		invitedFormat = Strings.get("imMsgInvited");
		resourceOwner = new Object();
		calendar = Calendar.getInstance();

		smileyPicker = new SmileyPanel(Widget.display);
		chatKeyHandler = new FullKeyHandler();

		loadSmileys();
	}

	/**
	 * A non-null buddy adds the one-to-one commands and the status bar, and a non-null group adds
	 * the conference commands and participant list. Commands are added in the order they appear
	 * below.
	 */
	public ChatScreen(Messenger messenger, Buddy buddy, BuddyGroup group, Contact account) {
		super(messenger, new FormStyle(0));

		chatList = new ChatList(this, this, new FormStyle());
		inputField = new TextField(this, null, true, true);
		statusBar = new LinkItem(this);
		closeCmd = new Command(this, Strings.get("shGUICmdClose"));
		sendCmd = new Command(this, Strings.get("imCmdSend"));
		smileyCmd = new Command(this, Strings.get("imCmdInsertSmiley"));
		buzzCmd = new Command(this, Strings.get("imCmdBuzz"));
		avatarCmd = new Command(this, Strings.get("imCmdGrpAvatar"));
		showAvatarCmd = new Command(this, Strings.get("imCmdAvatarShow"));
		hideAvatarCmd = new Command(this, Strings.get("imCmdAvatarHide"));

		transfersCmd = new Command(this, Strings.get("imCmdGrpTransfers"));
		sendImageCmd = new Command(this, Strings.get("imCmdSendImage"));
		sendFileCmd = new Command(this, Strings.get("imCmdSendFile"));
		ignoreBuddyCmd = new Command(this, Strings.get("listCmdIgnoreBuddy"));
		confInviteCmd = new Command(this, Strings.get("imCmdConfInvite"));
		confLeaveCmd = new Command(this, Strings.get("imCmdConfLeave"));
		showParticipantsCmd = new Command(this, Strings.get("imCmdShowParticipants"));
		hideParticipantsCmd = new Command(this, Strings.get("imCmdHideParticipants"));

		lastDate = "";
		lastSender = "";
		lastSenderType = -1;

		this.buddy = buddy;
		this.group = group;
		this.account = account;

		setSpacing(0);
		setMargin(0);
		setScrollable(false, false);

		inputField.setKeyHandler(this);

		addCommand(sendCmd);

		if (buddy != null) {
			// The buzz and avatar commands depend on account flags that Main.hasFlag checks.
			if (Main.hasFlag(account.id, 8)) {
				addCommand(buzzCmd);
			}

			if (Main.hasFlag(account.id, 64)) {
				addCommand(avatarCmd);
				avatarCmd.addSubCommand(showAvatarCmd);
				avatarCmd.addSubCommand(hideAvatarCmd);
			}

			if (Main.snapshotSupported) {
				transfersCmd.addSubCommand(sendImageCmd);
			}

			if (Main.fileApiAvailable) {
				transfersCmd.addSubCommand(sendFileCmd);
			}

			// The transfers menu is added only if at least one of its sub-commands was added.
			if (Main.fileApiAvailable || Main.snapshotSupported) {
				addCommand(transfersCmd);
			}
		}

		if (buddy != null && buddy.pending) {
			addCommand(ignoreBuddyCmd);
		}

		if (group != null) {
			participantList = new ParticipantList();
			participantList.setDefaultCommand(hideParticipantsCmd);
			participantList.setListener(this);
			participantList.setBuddyListener(this);

			// The list is seeded from the group's current buddies; later joins and leaves arrive
			// through updateParticipant.
			for (Enumeration enumeration = group.buddies.elements(); enumeration.hasMoreElements();) {
				participantList.addItem(new ParticipantItem((Buddy) enumeration.nextElement()));
			}

			addCommand(showParticipantsCmd);
			addCommand(confInviteCmd);
			addCommand(confLeaveCmd);
		}

		addCommand(smileyCmd);
		addCommand(closeCmd);

		// Only buddy chats get the status bar above the transcript.
		if (buddy != null) {
			append(statusBar);
		}

		append(chatList);
		chatList.setMargin(2);
		chatList.setSpacing(0);

		append(inputField);
		setFocus(inputField);

		setListener(this);
	}

	/**
	 * Reads only the header and the code table, because the images are loaded later on demand. Any
	 * error is only printed.
	 */
	private static void loadSmileys() {
		try {
			// header: image count and byte length of the code table that precedes the images
			DataInputStream dataStream = new DataInputStream(resourceOwner
					.getClass().getResourceAsStream("/res/img/smileys.pak"));
			// The image count and the data offset are each read as two big-endian bytes, which
			// makes up the 4 header bytes.
			smileyImages = new Image[dataStream.read() << 8 | dataStream.read()];
			smileyDataOffset = dataStream.read() << 8 | dataStream.read();
			smileyIndexes = new int[dataStream.readShort()];
			smileyCodes = new String[smileyIndexes.length];

			// Each entry is a UTF code followed by a 16-bit image slot index.
			for (int idx = 0; idx < smileyCodes.length; ++idx) {
				smileyCodes[idx] = dataStream.readUTF();
				smileyIndexes[idx] = dataStream.readShort();
			}

			dataStream.close();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Splits text around smiley codes, matched against a lower-cased copy of the text. The codes
	 * are tried in table order, and any text before a match is handled by recursion. For example,
	 * "a:)b" with ":)" found at index 1 recurses on "a", appends the image and continues with "b".
	 * That pass finds no code, so pos ends as -1 and "b" is appended as text.
	 */
	private static void appendWithSmileys(String text, MessageItem item, int color) {
		for (int pos = 0; pos != -1;) {
			String lower = text.toLowerCase();
			int idx = 0;

			for (; idx < smileyCodes.length; ++idx) {
				pos = lower.indexOf(smileyCodes[idx]);
				if (pos != -1) {
					if (pos != 0) {
						appendWithSmileys(text.substring(0, pos), item, color);
					}
					int smileyIdx = smileyIndexes[idx];
					// images are loaded lazily on first use
					if (smileyImages[smileyIdx] == null) {
						try {
							InputStream stream = resourceOwner.getClass().getResourceAsStream(
									"/res/img/smileys.pak");
							// Skipping the 4 header bytes plus the code table puts the stream at
							// the image data, where the loader picks the image by its slot index.
							stream.skip(4 + smileyDataOffset);
							smileyImages[smileyIdx] = ImageLoader.load(stream, smileyIdx, false);
							stream.close();
						} catch (Exception e) {
							e.printStackTrace();
						}
					}
					item.appendImage(smileyImages[smileyIdx]);
					// Only the text after the smiley is kept for the next pass, because the
					// recursive call already handled the text before it.
					text = text.substring(pos + smileyCodes[idx].length());
					break;
				}
			}
		}

		// Whatever is left holds no code and is appended as coloured text; an empty remainder
		// appends nothing.
		if (!text.equals("")) {
			item.appendText(text, color);
		}
	}

	/**
	 * Sender type 1 takes its names from the account, and any other type takes them from the
	 * buddy. The short name identifies the block, and the longer name goes in the header.
	 */
	public final void showMessage(String text, int senderType, int color, long time,
			boolean forceNewSender) {
		String fullName = senderType == 1 ? account.name : buddy.title;
		appendMessage(senderType == 1 ? account.name : buddy.name, fullName, text, senderType, color,
				time, forceNewSender);
	}

	/**
	 * A time of -1 means now, taken from the display clock. Any other value is formatted from the
	 * calendar as year-month-day hour:minute.
	 */
	public final synchronized void appendMessage(String sender, String fullName, String text,
			int senderType, int color, long time, boolean forceNewSender) {
		String timeStr;
		if (time == -1L) {
			timeStr = Widget.display.getTimeString();
		} else {
			calendar.setTime(new Date(time));
			int month = calendar.get(Calendar.MONTH);
			int day = calendar.get(Calendar.DAY_OF_MONTH);
			int hour = calendar.get(Calendar.HOUR_OF_DAY);
			int minute = calendar.get(Calendar.MINUTE);
			// Calendar months start at zero, so the month is printed as month + 1 and padded while
			// month < 9. For example, month index 8 prints "09" and index 9 prints "10".
			timeStr = (new StringBuffer(String.valueOf(calendar.get(Calendar.YEAR)))).append("-")
					.append(month < 9 ? "0" : "").append(month + 1).append("-")
					.append(day < 10 ? "0" : "").append(day).append(" ").append(hour < 10 ? "0" : "")
					.append(hour).append(":").append(minute < 10 ? "0" : "").append(minute)
					.toString();
		}

		// a new message block starts when sender, sender type or timestamp changes
		boolean senderChanged = forceNewSender | (senderType != lastSenderType
				|| currentMessage == null || !sender.equals(lastSender)
				|| !lastDate.equals(timeStr));

		if (senderChanged) {
			// The header reads "(time) name". Because the time has minute precision, texts from
			// one sender within the same minute share a block.
			currentMessage = new MessageItem(chatList, (new StringBuffer("(")).append(timeStr)
					.append(") ").append(fullName).toString(), senderType);
			// The sender is stored as data so that updateAvatar can find this sender's blocks
			// later.
			currentMessage.setData(sender);

			// Enforces a minimum header height of 19 pixels.
			if (currentMessage.getHeight() < 19) {
				currentMessage.setHeight(19);
			}

			// Avatars are only attached when the imAvatars setting is "true". For sender type 0
			// the key is the account id followed by the sender, so id 3 and sender "bob" give
			// "3bob"; other types use the account's own avatar.
			if (Main.settings.get("imAvatars").equals("true")) {
				if (senderType == 0) {
					Object avatarData;
					if ((avatarData = Main.instance.avatars.get((new StringBuffer(String
							.valueOf(account.id))).append(sender).toString())) != null) {
						currentMessage.setAvatar((Image) avatarData);
					}
				} else if (account.avatar != null) {
					currentMessage.setAvatar(account.avatar);
				}
			}
		}

		// Texts appended to an existing block are put on a new line, while a block's first text
		// gets no leading newline.
		text = new StringBuffer(currentMessage.isEmpty() ? "" : "\n").append(text).toString();
		appendWithSmileys(text, currentMessage, color);

		// A new block is appended only after its content is filled. Focus moves to it only while
		// the input field has focus.
		if (senderChanged) {
			chatList.append(currentMessage);
			if (inputField.isFocused()) {
				chatList.setFocus(currentMessage);
			}
		}

		if (inputField.isFocused()) {
			chatList.scrollToEnd();
		}

		// Stored for the next call's comparison.
		lastDate = timeStr;
		lastSender = sender;
		lastSenderType = senderType;
	}

	/**
	 * Action 0 adds the buddy; any other value removes every entry whose buddy is sameAs it.
	 * Either way an info line is added to the transcript.
	 */
	public final void updateParticipant(Buddy buddy, int action) {
		if (action == 0) {
			participantList.addItem(new ParticipantItem(buddy));
		} else {
			int idx = 0;
			while (idx < participantList.getItemCount()) {
				ParticipantItem item = (ParticipantItem) participantList.getItem(idx);
				if (item.buddy.sameAs(buddy)) {
					// The entry that shifts into this slot is checked next
					participantList.removeItem(item, true);
				} else {
					++idx;
				}
			}
		}

		InfoItem infoItem = new InfoItem(chatList);
		infoItem.disableTraversal(false);
		if (action == 0) {
			infoItem.setText(Strings.format(confJoinedFormat, new String[] { Widget.display.getTimeString(), buddy.title }));
		} else {
			infoItem.setText(Strings.format(confLeftFormat, new String[] { Widget.display.getTimeString(), buddy.title }));
		}
		chatList.append(infoItem);
		// Clearing the last sender makes the next message start a new block below the info line,
		// unless that sender is itself empty.
		lastSender = "";

		if (inputField.isFocused()) {
			chatList.scrollToEnd();
		}
	}

	/**
	 * Maps an image slot back to the first code that uses it; if no code uses the slot, nothing is
	 * inserted.
	 */
	public final void insertSmiley(int smileyIndex) {
		for (int idx = 0; idx < smileyIndexes.length; ++idx) {
			if (smileyIndexes[idx] == smileyIndex) {
				inputField.insertText(smileyCodes[idx]);
				break;
			}
		}
	}

	public final void setAvatar(Image avatarImage) {
		avatar = avatarImage;
		repaint();
	}

	/**
	 * Blocks are matched by the sender stored through setData. Every MessageItem is marked,
	 * whether or not it matched; markMessagesRead clears those marks.
	 */
	public final void updateAvatar(String sender, Image avatarImage) {
		Vector items = chatList.getItems();
		int idx = 0;

		while (idx < items.size()) {
			Object item = items.elementAt(idx);
			if (item instanceof MessageItem) {
				MessageItem msgItem = (MessageItem) item;
				if (msgItem.getData().equals(sender)) {
					msgItem.setAvatar(avatarImage);
				}
				msgItem.setMarked(true);
			}
			++idx;
		}
	}

	public final void markMessagesRead() {
		Vector items = chatList.getItems();
		int idx = 0;

		while (idx < items.size()) {
			Object item = items.elementAt(idx);
			if (item instanceof MessageItem) {
				((MessageItem) item).setMarked(false);
			}
			++idx;
		}
	}

	/**
	 * Does nothing while the account is inactive. Otherwise the buzz is shown as a message stamped
	 * with the current time and a sound is played.
	 */
	public final void showBuzz(int senderType) {
		if (!Main.isAccountActive(account.id)) {
			return;
		}

		showMessage(Strings.get("imBuzz"), senderType, 0xDD0000, -1, false);
		AppDisplay.playSound("/res/snd/buzz.wav");
	}

	/**
	 * The icon row comes from account.id >> 4 (id 35 gives row 2) and the column from the buddy's
	 * status. The text is the title, followed by " - status" when a status message is given.
	 */
	public final void updateTitle(String statusMessage) {
		statusBar.setIcon(ChatManager.statusIcons[account.id >> 4][buddy.status]);
		statusBar.setText(new StringBuffer(String.valueOf(buddy.title)).append(
				statusMessage != null ? new StringBuffer(" - ").append(statusMessage).toString()
						: "").toString());
	}

	/**
	 * Only the value "online" updates the bar, which then shows the text Invisible.
	 */
	public final void onPresenceChanged(String presence) {
		if (presence.equals("online")) {
			updateTitle("Invisible");
		}
	}

	/**
	 * Returns silently while the account is inactive. Otherwise it shows the text locally before
	 * sending it, to the buddy's name in buddy chats or to the group's name in conferences.
	 */
	private void sendTextMessage(String message) {
		if (!Main.isAccountActive(account.id)) {
			return;
		}

		// A buddy with status 1 blocks sending unless the account has flag 2. In that case an
		// error is shown and nothing is echoed.
		if (buddy != null && buddy.status == 1 && !Main.hasFlag(account.id, 2)) {
			AppDisplay.showError(offlineErrorMsg);
			return;
		}

		showMessage(message, 1, Theme.colorHeader, -1, false);

		if (buddy != null) {
			Main.connection.sendMessage(account.id, buddy.name, message);
		} else {
			Main.connection.sendConferenceMessage(account.id, group.name, message);
		}
	}

	public final void activate() {
		ChatManager.instance.screens.show(this);
	}

	public final void refreshParticipants() {
		participantList.refresh();
	}

	public final Buddy getBuddy() {
		return buddy;
	}

	public final BuddyGroup getGroup() {
		return group;
	}

	public final void onBuddyInvited(Buddy invitedBuddy) {
		Main.connection.inviteToConference(account.id, group.name, invitedBuddy.name);
		AppDisplay.showInfo(Strings.format(invitedFormat, new String[] { invitedBuddy.title }));
	}

	public final void handleCommand(Command command) {
		// The input is cleared, even if sending was refused, unless sending threw an exception.
		if (command.equals(sendCmd) && inputField.getText().length() > 0) {
			try {
				sendTextMessage(inputField.getText());
				inputField.replaceText("");
			} catch (Exception e) {
				e.printStackTrace();
			}
		} else if (command.equals(buzzCmd)) {
			// The buzz is shown locally first and then sent; the buzz command exists only in buddy
			// chats.
			showBuzz(1);
			Main.connection.sendBuzz(account.id, buddy.name);
		} else {
			if (command.equals(closeCmd)) {
				ChatManager.instance.screens.remove(this);
				// After the screen is removed, more than 8 cached avatars triggers a ChatManager
				// cleanup.
				if (Main.instance.avatars.size() > 8) {
					ChatManager.instance.cleanup();
				}
				return;
			}

			if (command.equals(showAvatarCmd)) {
				avatarVisible = true;
				if (avatar == null) {
					// The avatar is requested as 64x64 on displays narrower than 208 px and as
					// 96x96 otherwise.
					Main.connection.requestAvatar(
							account.id,
							buddy.name,
							Widget.display.getWidth() < 208 ? 64 : 96,
							Widget.display.getWidth() < 208 ? 64 : 96);
					// No repaint happens here; setAvatar repaints once an image is assigned.
					return;
				}
				repaint();
				return;
			}

			if (command.equals(hideAvatarCmd)) {
				avatarVisible = false;
				repaint();
				return;
			}

			if (command.equals(smileyCmd)) {
				smileyPicker.show();
				return;
			}

			if (command.equals(sendImageCmd)) {
				(new CameraScreen(captureSendTitle)).show(new ChatPhotoSender(this));
				return;
			}

			if (command.equals(sendFileCmd)) {
				new FileSendForm(this, Widget.display).show();
				return;
			}

			if (command.equals(ignoreBuddyCmd)) {
				int result = AppDisplay.confirm(Strings.format(ignoreFormat,
						new String[] { buddy.name }));
				// A confirm result of 0 adds the buddy to the account's ignore list.
				if (result == 0) {
					Main.instance.addToIgnoreList(account, buddy.name);
				}
			} else {
				if (command.equals(showParticipantsCmd)) {
					participantList.show();
					return;
				}

				if (command.equals(hideParticipantsCmd)) {
					participantList.hide();
					return;
				}

				if (command.equals(confInviteCmd)) {
					ChatManager.instance.showInviteDialog(account.id, this);
				} else if (command.equals(confLeaveCmd)) {
					// Leaving a conference also removes the screen and applies the same avatar
					// cache cleanup as closing.
					Main.instance.closeConference(account.id, group.name);
					ChatManager.instance.screens.remove(this);
					if (Main.instance.avatars.size() > 8) {
						ChatManager.instance.cleanup();
					}
				}
			}
		}
	}

	/**
	 * displayIdx is not used; the selected participant decides which chat is opened and activated.
	 */
	public final void selectItem(int displayIdx) {
		participantList.hide();
		ChatManager.instance.openChat(((ParticipantItem) participantList.getSelected()).buddy).activate();
	}

	protected final void onShowChanged(boolean visible) {
		super.onShowChanged(visible);

		if (visible && inputField.isFocused()) {
			chatList.scrollToEnd();
		}

		if (visible) {
			// The single static picker is pointed at whichever chat was shown last.
			smileyPicker.setTarget(this);
		}
	}

	protected final void onActiveChanged(boolean active) {
		super.onActiveChanged(active);

		if (active) {
			// The shared key handler is installed only while this chat is active.
			DisplayManager.instance.setKeyHandler(chatKeyHandler);
		} else {
			DisplayManager.instance.setKeyHandler(null);
		}
	}

	protected final void layoutChildren() {
		// The chat list gets the height left over after the input field and the status bar. It is
		// then scrolled to the end so the newest text stays in view after a relayout.
		chatList.setSize(-1, height - inputField.getHeight() - statusBar.getHeight());
		chatList.scrollToEnd();
	}

	/**
	 * Returning true consumes the key. Any exception is shown as an error and the key is not
	 * consumed.
	 */
	public final boolean handleKey(int keyCode) {
		try {
			if (keyCode == -5 || keyCode == 13 || keyCode == 10) {
				if (!Main.isAccountActive(account.id)) {
					// While the account is inactive, the send key is consumed and nothing is sent.
					return true;
				}

				if (inputField.getText().length() == 0) {
					// An empty input lets the key pass on.
					return false;
				}

				sendTextMessage(inputField.getText());
				inputField.replaceText("");
				return true;
			}

			// The buzz shortcut works only in input mode 1 and only in buddy chats.
			if (DisplayManager.inputMode == 1 && keyCode == 7 && buddy != null) {
				showBuzz(1);
				Main.connection.sendBuzz(account.id, buddy.name);
				return true;
			}

			return false;
		} catch (Exception e) {
			AppDisplay.showError(e.toString());
			return false;
		}
	}

	/**
	 * This accessor, getInputField and getBuddyOf give ChatList and FileSendThread access to
	 * private state.
	 */
	static boolean isAvatarShown(ChatScreen screen) {
		return screen.avatarVisible;
	}

	static TextField getInputField(ChatScreen screen) {
		return screen.inputField;
	}

	static Buddy getBuddyOf(ChatScreen screen) {
		return screen.buddy;
	}

	/**
	 * Drops all static state; cinitclone must run again before any chat screen or smiley lookup is
	 * used.
	 */
	public static void clears() {
		captureSendTitle = null;
		offlineErrorMsg = null;
		confJoinedFormat = null;
		confLeftFormat = null;
		ignoreFormat = null;
		invitedFormat = null;
		smileyDataOffset = 0;
		smileyImages = null;
		smileyCodes = null;
		smileyIndexes = null;
		resourceOwner = null;
		calendar = null;
		chatKeyHandler = null;
		smileyPicker = null;
	}

}
