/*
 * Holds the one instance, which the static block creates after the message strings and status
 * icons; the instance owns an AppDisplay and, after initialize, the screens it shows. Session
 * callbacks such as onConnected, onDisconnected and the status and avatar changes keep the buddy
 * list and ChatTabs in step, and chats are looked up by buddy or group before new ones are made.
 * Main-menu commands arrive in handleCommand. Account and buddy choices go through one shared
 * picker list, whose mode and values sit in fields that selectItem reads when a row is fired.
 * initialize must run before any method that uses the screens.
 */
package unnamed;

import java.io.ByteArrayInputStream;
import java.util.Enumeration;
import java.util.Vector;

import javax.microedition.lcdui.Image;

import lib.Display;

import shm.mobile.shmessenger.Main;

/**
 * The messenger's UI controller: it builds the display and the screens, keeps the buddy list and
 * the open chats in step with the session, and runs the main menu of the buddy list.
 */
public final class ChatManager implements CommandListener, BuddyListener {
    public static ChatManager instance;
    public static String connectingKey;
    public static String alreadyIgnoredKey;
    public static String inContactListKey;
    public static String logoutKey;
    public static String messageKey;
    public static String alertKey;
    public static String deleteContactKey;
    public static String conferenceMessageKey;
    public static String noticeKey;
    public static String savingThemeKey;
    public static String storingThemeKey;
    public static String themeErrorKey;
    public static String fileReadErrorFormat;
    public static String fileErrorFormat;
    public static String noAccountText;
    /** [protocol][status]: 0 available, 1 offline, 2 busy, 3 away. **/
    public static Image[][] statusIcons;

    public SignInForm credentials;
    public BuddyList buddyList;
    public ChatTabs screens;
    public TransferList progress;
    private final AppDisplay display;
    private AccountsForm accountsForm;
    private SettingsForm settingsForm;
    private AddBuddyScreen addBuddyScreen;
    private CreateGroupForm createGroupForm;
    private MoveBuddyScreen moveBuddyScreen;
    /**
     * Shared by every pick: pick fills picker, picks and pickMode, and selectItem reads them back,
     * so a new pick replaces the previous one.
     */
    private BaseList picker;
    private Vector picks;
    private int pickMode;
    /**
     * The chat that receives the buddy chosen in mode 0.
     */
    private ChatScreen inviteChat;
    private Command signInCommand, disconnectCommand, accountsCommand, chatsCommand, transfersCommand,
            newIMCommand, statusCommand, conferenceCommand, ignoreListCommand, moveBuddyCommand,
            createGroupCommand, uploadCommand, photoCommand, settingsCommand, exitCommand;

    static {
        connectingKey = Strings.get("msgConnecting");
        alreadyIgnoredKey = Strings.get("msgAlreadyIgnored");
        inContactListKey = Strings.get("msgInContactList");
        logoutKey = Strings.get("msgAccountLoggedOut");
        messageKey = Strings.get("msgNewMessage");
        alertKey = Strings.get("msgBuzzFrom");
        deleteContactKey = Strings.get("msgContactDeleted");
        conferenceMessageKey = Strings.get("msgConfMessage");
        noticeKey = Strings.get("msgNotice");
        savingThemeKey = Strings.get("msgSavingTheme");
        storingThemeKey = Strings.get("msgStoringTheme");
        themeErrorKey = Strings.get("errTheme");
        fileReadErrorFormat = Strings.get("errFileRead");
        fileErrorFormat = Strings.get("errFileTransfer");
        noAccountText = Strings.get("msgNoAccount");
        // Builds one opaque disc per status, 10 by 10 pixels. Pixel i lies at column i % 10 and
        // row i / 10, mapped to odd offsets from -9 to 9, and is filled when the squared distance
        // is at most 64. Pixel 0 gives 162 and stays transparent; pixel 44 gives 2 and is filled.
        int[] colors = { 0x20A020, 0x909090, 0xD02020, 0xE0A000 };
        statusIcons = new Image[UiListener.protocolNames.length][colors.length];
        for (int s = 0; s < colors.length; s++) {
            int[] argb = new int[100];
            for (int i = 0; i < argb.length; i++) {
                int dx = i % 10 * 2 - 9, dy = i / 10 * 2 - 9;
                argb[i] = dx * dx + dy * dy <= 64 ? 0xFF000000 | colors[s] : 0;
            }
            Image icon = Image.createRGBImage(argb, 10, 10, true);
            // All protocols share the same image for each status.
            for (int p = 0; p < statusIcons.length; p++)
                statusIcons[p][s] = icon;
        }
        // Created last, so the strings and icons exist before the instance does.
        instance = new ChatManager();
    }

    private ChatManager() {
        display = new AppDisplay(Display.getDisplay(Main.instance));
    }

    public static void setFontSize(int size) {
        AppDisplay.setFonts(size);
        // Redraws with the new fonts, since text and row heights depend on them.
        instance.display.invalidate();
    }

    public static void setVirtualKeyboard(boolean on) {
        TextField.virtualKeyboard = on;
    }

    public static void applyTheme(byte[] theme, int off, int len) {
        Theme.applyTheme(new ByteArrayInputStream(theme, off, len));
    }

    public static void setThemeName(String name) {
        Theme.loadThemeByName(name);
    }

    /** Builds the screens: the buddy list with the main menu, and the sign-in form over it. **/
    public void initialize() {
        credentials = new SignInForm(display);
        buddyList = new BuddyList(display);
        screens = new ChatTabs(display);
        progress = new TransferList(display);
        accountsForm = new AccountsForm(display);
        settingsForm = new SettingsForm(display);
        addBuddyScreen = new AddBuddyScreen(display);
        createGroupForm = new CreateGroupForm(display);
        moveBuddyScreen = new MoveBuddyScreen(display);
        // The picker serves every account and buddy choice; this object is its listener, so a
        // fired row reaches selectItem below.
        picker = new BaseList(display);
        picker.setBuddyListener(this);
        // menu adds each command to buddyList, so buddyList must exist before these calls.
        signInCommand = menu(Strings.get("mainCmdSignIn"));
        disconnectCommand = menu(Strings.get("mainCmdDisconnect"));
        // Disconnect stays off until onConnected.
        disconnectCommand.setEnabled(false);
        accountsCommand = menu(Strings.get("mainCmdAccounts"));
        chatsCommand = menu(Strings.get("mainCmdChats"));
        transfersCommand = menu(Strings.get("mainCmdTransfers"));
        newIMCommand = menu(Strings.get("mainCmdNewIM"));
        statusCommand = menu(Strings.get("mainCmdStatus"));
        conferenceCommand = menu(Strings.get("mainCmdConference"));
        ignoreListCommand = menu(Strings.get("mainCmdIgnoreList"));
        moveBuddyCommand = menu(Strings.get("mainCmdMoveBuddy"));
        createGroupCommand = menu(Strings.get("mainCmdCreateGroup"));
        uploadCommand = menu(Strings.get("mainCmdUploadFile"));
        // Upload and photo are offered only when the platform reports the file API or snapshots.
        uploadCommand.setEnabled(Main.fileApiAvailable);
        photoCommand = menu(Strings.get("mainCmdCapturePhoto"));
        photoCommand.setEnabled(Main.snapshotSupported);
        settingsCommand = menu(Strings.get("mainCmdSettings"));
        exitCommand = menu(Strings.get("mainCmdExit"));
        buddyList.setListener(this);
        // The list goes on first and the sign-in form after it, so going back from the form
        // returns to the list.
        display.show(buddyList);
        display.show(credentials);
        // Marks the display ready before the first full repaint.
        AppDisplay.initialized = true;
        AppDisplay.repaintAll();
    }

    private Command menu(String label) {
        Command c = new Command(buddyList, label);
        buddyList.addCommand(c);
        return c;
    }

    public void onConnected() {
        signInCommand.setEnabled(false);
        disconnectCommand.setEnabled(true);
        // Removes the sign-in form, uncovering the buddy list.
        display.goBack(credentials);
    }

    public void onDisconnected() {
        signInCommand.setEnabled(true);
        disconnectCommand.setEnabled(false);
        // The rows of all accounts go, and the sign-in form is shown over the list again.
        buddyList.clear();
        display.show(buddyList);
        display.show(credentials);
    }

    public void showAccountError(Contact account, String error) {
        // Unticks the account's check box when it has one; the error then names the protocol and
        // the account.
        if (account.checkBox != null)
            account.checkBox.setChecked(false);
        AppDisplay.showError(UiListener.protocolNames[account.id >> 4] + " (" + account.name + "): " + error);
    }

    public void updateAll() {
        // Only one-to-one chats get their title updated; conference chats keep theirs.
        for (int i = 0; i < screens.size(); i++) {
            ChatScreen chat = (ChatScreen) screens.get(i);
            if (chat.getBuddy() != null)
                chat.updateTitle(null);
        }
        buddyList.refresh();
    }

    public void repaint() {
        AppDisplay.repaintAll();
    }

    public ChatScreen openChat(Buddy buddy) {
        // A chat is reused when its buddy matches by account and name, so opening the same buddy
        // twice returns the same chat.
        ChatScreen chat = findChat(buddy);
        if (chat == null) {
            chat = new ChatScreen(display, buddy, null, Main.findAccount(buddy.accountId));
            chat.setLabel(buddy.title);
            chat.updateTitle(null);
            screens.add(chat);
        }
        return chat;
    }

    public ChatScreen findChat(Buddy buddy) {
        for (int i = 0; i < screens.size(); i++) {
            ChatScreen chat = (ChatScreen) screens.get(i);
            if (chat.getBuddy() != null && chat.getBuddy().sameAs(buddy))
                return chat;
        }
        return null;
    }

    public ChatScreen openConferenceChat(BuddyGroup group) {
        for (int i = 0; i < screens.size(); i++) {
            ChatScreen chat = (ChatScreen) screens.get(i);
            // Group chats match by object identity, not by name.
            if (chat.getGroup() == group)
                return chat;
        }
        ChatScreen chat = new ChatScreen(display, null, group, Main.findAccount(group.accountId));
        chat.setLabel(group.title);
        screens.add(chat);
        return chat;
    }

    public void beginTransfer() {
        display.show(progress);
    }

    public void removeAccount(Contact account) {
        buddyList.removeAccount(account);
    }

    public void notifyStatusChanged(Buddy buddy, int previousStatus) {
        buddyList.refresh();
        ChatScreen chat = findChat(buddy);
        if (chat != null)
            chat.updateTitle(null);
    }

    /** The small avatar: the buddy list and the message headers of that account's chats. **/
    public void setBuddyAvatar(Buddy buddy, Image avatar) {
        // refresh reads the avatar from Main.instance.avatars, so the list shows it only once it
        // is stored there.
        buddyList.refresh();
        for (int i = 0; i < screens.size(); i++) {
            ChatScreen chat = (ChatScreen) screens.get(i);
            // Conference chats count too: each chat of the buddy's account, one-to-one or group,
            // gets the picture for that name.
            int accountId = chat.getBuddy() != null ? chat.getBuddy().accountId : chat.getGroup().accountId;
            if (accountId == buddy.accountId)
                chat.updateAvatar(buddy.name, avatar);
        }
    }

    /** The large picture of the buddy's chat. **/
    public void setBuddyIcon(Buddy buddy, Image icon) {
        ChatScreen chat = findChat(buddy);
        if (chat != null)
            chat.setAvatar(icon);
    }

    public void goBack() {
        // Leaves whichever screen is current.
        display.goBack(AppDisplay.getCurrent());
    }

    /** Drops the cached small avatars of buddies without an open chat. **/
    public void cleanup() {
        Vector keep = new Vector();
        for (int i = 0; i < screens.size(); i++) {
            // Keys are built as in the avatar cache, account id then name; members of conference
            // chats are not kept.
            Buddy buddy = ((ChatScreen) screens.get(i)).getBuddy();
            if (buddy != null)
                keep.addElement(buddy.accountId + buddy.name);
        }
        for (Enumeration keys = Main.instance.avatars.keys(); keys.hasMoreElements();) {
            Object key = keys.nextElement();
            // Each cached avatar whose key is not in keep is removed.
            if (!keep.contains(key))
                Main.instance.avatars.remove(key);
        }
    }

    public void showInviteDialog(int accountId, ChatScreen chat) {
        inviteChat = chat;
        // Only buddies of the given account are offered; when there are none, pick shows an error
        // and no picker.
        pick(0, buddyList.getBuddies(accountId), Strings.get("inviteTitle"));
    }

    /** Offers the values in the picker; the chosen one is invited (mode 0), opens a conference (1) or an ignore list (2). **/
    private void pick(int mode, Vector values, String title) {
        // An empty choice shows noAccountText and leaves the previous pick state untouched.
        if (values.size() == 0) {
            AppDisplay.showError(noAccountText);
            return;
        }
        pickMode = mode;
        picks = values;
        picker.setLabel(title);
        picker.clearItems();
        for (int i = 0; i < values.size(); i++) {
            Object v = values.elementAt(i);
            // Buddies show their title; other values, the accounts in modes 1 and 2, show their
            // toString.
            picker.addItem(new BuddyItem(v instanceof Buddy ? ((Buddy) v).title : v.toString(), null));
        }
        display.show(picker);
    }

    public void selectItem(int index) {
        // The picker's rows were built in the order of picks, so the index maps straight to the
        // value.
        Object value = picks.elementAt(index);
        // The picker is removed before the chosen action shows its own screen.
        display.goBack(picker);
        // Mode 0 invites into inviteChat, 1 opens a conference, and any other value opens an
        // ignore list for the account.
        if (pickMode == 0)
            inviteChat.onBuddyInvited((Buddy) value);
        else if (pickMode == 1)
            Main.instance.openConference((Contact) value);
        else
            new IgnoreListForm(display).open((Contact) value);
    }

    private static Vector connectedAccounts() {
        Vector v = new Vector();
        // Only accounts marked connected can be picked for a conference or an ignore list.
        for (int i = 0; i < Main.accounts.size(); i++)
            if (((Contact) Main.accounts.elementAt(i)).connected)
                v.addElement(Main.accounts.elementAt(i));
        return v;
    }

    /** The main menu, on the dispatcher's thread. **/
    public void handleCommand(Command c) {
        if (c == signInCommand) {
            display.show(credentials);
        } else if (c == disconnectCommand) {
            Main.instance.disconnect();
        } else if (c == accountsCommand) {
            accountsForm.open();
        } else if (c == chatsCommand) {
            display.show(screens);
        } else if (c == transfersCommand) {
            display.show(progress);
        } else if (c == newIMCommand) {
            addBuddyScreen.refreshAccounts();
        } else if (c == statusCommand) {
            display.show(new StatusForm(display));
        } else if (c == conferenceCommand || c == ignoreListCommand) {
            // Both commands share the account picker; the mode decides what selectItem does with
            // the choice.
            pick(c == conferenceCommand ? 1 : 2, connectedAccounts(), Strings.get("chooseAccountTitle"));
        } else if (c == moveBuddyCommand) {
            ListEntry group = buddyList.getSelectedGroup();
            // A non-null group means the selected row is a buddy row, so the cast below holds.
            if (group == null) {
                AppDisplay.showError(Strings.get("msgSelectBuddy"));
            } else {
                // The move screen gets all groups, the current group's name and the buddy.
                moveBuddyScreen.show(buddyList.getGroups(), group.data.name, ((ListEntry) buddyList.getSelected()).buddy);
                display.show(moveBuddyScreen);
            }
        } else if (c == createGroupCommand) {
            createGroupForm.refreshAccounts();
        } else if (c == uploadCommand) {
            new UploadChooser(null, display).show();
        } else if (c == photoCommand) {
            // A new camera screen is made each time; PhotoSender receives the captured bytes.
            new CameraScreen(Strings.get("mainCmdCapturePhoto")).show(new PhotoSender(null));
        } else if (c == settingsCommand) {
            settingsForm.open();
        } else if (c == exitCommand) {
            // Exits straight away unless confirmExit is "true"; in that case only a confirm result
            // of 0 exits.
            if (!"true".equals(Main.settings.get("confirmExit")) || AppDisplay.confirm(Strings.get("msgConfirmExit")) == 0)
                Main.instance.destroyApp(true);
        }
    }
}
