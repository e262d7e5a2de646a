package unnamed;

import java.util.Vector;

import javax.microedition.lcdui.Image;

import shm.mobile.shmessenger.Main;

/**
 * Loaded by the emulator's class loader beside the messenger: acts on it as a user would (keys,
 * soft-key commands, fields) and reports what it shows, as plain strings.
 */
public final class Driver {
    private static AppDisplay display() {
        return DisplayManager.instance;
    }

    private static Widget current() {
        return AppDisplay.getCurrent();
    }

    public static String top() {
        // 8 is the length of "unnamed.", which is dropped from the class name.
        return current() == null ? "" : current().getClass().getName().substring(8);
    }

    /** Keys reach the canvas once it is back on screen, drawn as the user sees it. **/
    public static void key(int code) throws Exception {
        // This waits at most 5 s for the canvas, then paints before the key is sent.
        for (int i = 0; i < 100 && !display().visible; i++)
            Thread.sleep(50);
        paint(0, 0);
        display().keyPressed(code);
    }

    public static void type(String keys) throws Exception {
        for (int i = 0; i < keys.length(); i++)
            key(keys.charAt(i));
    }

    /** Picks the command with this label from the soft keys and the menus below them; it runs on the dispatcher. **/
    public static void command(String label) {
        AppDisplay d = display();
        // The command list is cleared and refilled by the screen on top within one hold of
        // Widget.lock, so it matches what that screen offers now.
        synchronized (Widget.lock) {
            d.commands.removeAllElements();
            d.defaultCommand = null;
            current().flushCommands();
        }
        Vector all = new Vector();
        // The default command, which may be null, is searched first. Then each command is followed
        // by its sub-commands. The first enabled match with the label runs, and disabled ones are
        // skipped.
        all.addElement(d.defaultCommand);
        for (int i = 0; i < d.commands.size(); i++) {
            Command c = (Command) d.commands.elementAt(i);
            all.addElement(c);
            for (int j = 0; j < c.subCommands.size(); j++)
                all.addElement(c.subCommands.elementAt(j));
        }
        for (int i = 0; i < all.size(); i++) {
            Command c = (Command) all.elementAt(i);
            if (c != null && c.isEnabled() && c.getLabel().equals(label)) {
                d.dispatch(c);
                return;
            }
        }
        // An unknown or disabled label fails here, naming the screen on top.
        throw new RuntimeException("no command " + label + " on " + top());
    }

    /** The open message boxes, separated by '|'. **/
    public static String boxes() throws Exception {
        Vector boxes = (Vector) field(display(), "boxes");
        StringBuffer s = new StringBuffer();
        for (int i = 0; i < boxes.size(); i++)
            s.append(i > 0 ? "|" : "").append(field(boxes.elementAt(i), "text"));
        return s.toString();
    }

    public static String notification() throws Exception {
        // With no notification this gives the string "null".
        return String.valueOf(field(display(), "notification"));
    }

    private static Widget item(int index) {
        // The index counts the Screen's items. A top widget that is not a Screen throws
        // ClassCastException.
        return (Widget) ((Screen) current()).getItems().elementAt(index);
    }

    public static void fill(int index, String text) {
        ((TextField) item(index)).replaceText(text);
    }

    public static String text(int index) {
        return ((TextField) item(index)).getText();
    }

    public static void choose(int index, int option) {
        ((ChoiceBox) item(index)).setSelectedIndex(option);
    }

    public static void focus(int index) {
        ((Screen) current()).setFocus(item(index));
    }

    /** Types the text in the native text box on screen and presses its OK command. **/
    public static boolean nativeOk(String text) throws Exception {
        // This returns false rather than waiting, so callers poll until the box is on screen.
        if (!(display().lcd.getCurrent() instanceof javax.microedition.lcdui.TextBox))
            return false;
        javax.microedition.lcdui.TextBox box = (javax.microedition.lcdui.TextBox) display().lcd.getCurrent();
        box.setString(text);
        // The box's listener and its "ok" command are read by reflection and called directly, not
        // through a key press.
        Object input = field(box, "listener");
        ((javax.microedition.lcdui.CommandListener) input).commandAction((javax.microedition.lcdui.Command) field(input, "ok"), box);
        return true;
    }

    /** The rows of the list on top, separated by '|'. **/
    public static String rows() {
        if (!(current() instanceof BaseList))
            return "";
        BaseList list = (BaseList) current();
        StringBuffer s = new StringBuffer();
        for (int i = 0; i < list.getItemCount(); i++)
            s.append(i > 0 ? "|" : "").append(list.getItem(i).name);
        return s.toString();
    }

    public static void select(int row) {
        ((BaseList) current()).setSelectedIndex(row);
    }

    public static boolean signIn(String user, String password) {
        Screen form = Main.ui.credentials;
        ((TextField) form.getItems().elementAt(0)).replaceText(user);
        ((TextField) form.getItems().elementAt(1)).replaceText(password);
        Main.connect();
        return Main.isConnected();
    }

    public static void addAccount(int protocol, String login, String secret) {
        Contact c = new Contact();
        // The id is the protocol shifted up four bits, ORed with the current count: protocol 1 as
        // the third account gives 0x12. Ids stay distinct only below 16 accounts.
        c.id = protocol << 4 | Main.accounts.size();
        c.name = login;
        c.secret = secret;
        c.enabled = true;
        Main.accounts.addElement(c);
    }

    /** Opens the chat with a buddy of the first account, as choosing its row does. **/
    public static void openChat(String name) {
        // Only account 0 is searched, and every buddy with that name is opened.
        Vector buddies = Main.ui.buddyList.getBuddies(0);
        for (int i = 0; i < buddies.size(); i++)
            if (((Buddy) buddies.elementAt(i)).name.equals(name))
                Main.ui.openChat((Buddy) buddies.elementAt(i)).activate();
    }

    /** Types the text in the chat on top and presses fire. **/
    public static void say(String text) throws Exception {
        ((TextField) field(current(), "inputField")).replaceText(text);
        key(-5);
    }

    /** Brings the open chat with this buddy or conference to the top. **/
    public static void activate(String name) {
        chatNamed(name).activate();
    }

    private static ChatScreen chatNamed(String name) {
        for (int i = 0; i < Main.ui.screens.size(); i++) {
            ChatScreen chat = (ChatScreen) Main.ui.screens.get(i);
            Buddy b = chat.getBuddy();
            // Buddy chats match by buddy name, group chats by group name. With no match the result
            // is null.
            if (b != null ? b.name.equals(name) : chat.getGroup().name.equals(name))
                return chat;
        }
        return null;
    }

    /** The name of the first open conference. **/
    public static String conference() {
        for (int i = 0; i < Main.ui.screens.size(); i++)
            if (((ChatScreen) Main.ui.screens.get(i)).getGroup() != null)
                return ((ChatScreen) Main.ui.screens.get(i)).getGroup().name;
        return null;
    }

    /** The large picture a chat shows: its width, and which image it is. **/
    public static String avatar(String name) {
        ChatScreen chat = chatNamed(name);
        // The identity hash tells image instances apart, not their contents.
        return chat.avatar == null || !ChatScreen.isAvatarShown(chat) ? "none"
                : chat.avatar.getWidth() + "#" + System.identityHashCode(chat.avatar);
    }

    /** Runs the file-sending thread of the chat on top for this URL, as choosing the file does. **/
    public static void sendFile(String url) throws Exception {
        // run() executes on the calling thread, so this returns once the send has finished.
        new FileSendThread(new FileSendForm((ChatScreen) current(), display()), url, 10).run();
    }

    /** Hands a captured photo to the chat's listener, or to the photo sender with no buddy. **/
    public static void photo(String buddy) {
        PhotoListener listener = buddy == null ? new PhotoSender(null)
                : new ChatPhotoSender(chatNamed(buddy));
        listener.onPhoto(new byte[] { (byte) 0xFF, (byte) 0xD8, 1, 2, 3 });
    }

    /** The theme stored for the signed-in user: its length, or -1 with none; a length of 0 stores a broken one. **/
    public static int storedTheme(int length) {
        String store = "shmessenger.theme." + Main.ui.credentials.getUsername();
        // length only acts as a flag: 0 first writes a three-byte theme, and any other value just
        // reads.
        if (length == 0)
            ImageLoader.saveBytes(store, new byte[] { 0, 0, 1 }, 0, 3);
        byte[] theme = ImageLoader.loadBytes(store);
        return theme == null ? -1 : theme.length;
    }

    public static void loadTheme(String url) {
        ChatManager.setThemeName(url);
    }

    /** The status shown by a row's icon, or -1 for another icon. **/
    public static int icon(int row) {
        Image icon = ((BaseList) current()).getItem(row).icon;
        // The icon is compared by reference with the status icons of set 0, statuses 0 to 3.
        for (int s = 0; s < 4; s++)
            if (ChatManager.statusIcons[0][s] == icon)
                return s;
        return -1;
    }

    /** What the chat with this buddy or conference shows: headers, texts, "[img]" for images. **/
    public static String chat(String name) throws Exception {
        StringBuffer s = new StringBuffer();
        ChatScreen chat = chatNamed(name);
        if (chat != null) {
            Vector items = ((Screen) field(chat, "chatList")).getItems();
            for (int j = 0; j < items.size(); j++) {
                Object item = items.elementAt(j);
                // Every item adds one line: an InfoItem's text, or an empty line. A MessageItem
                // then adds its header, ':' and its runs.
                s.append(item instanceof InfoItem ? field(item, "text") : "").append('\n');
                if (!(item instanceof MessageItem))
                    continue;
                s.append(field(item, "header")).append(':');
                Vector runs = (Vector) field(item, "runs");
                for (int k = 0; k < runs.size(); k++)
                    s.append(runs.elementAt(k) instanceof Image ? "[img]" : runs.elementAt(k));
            }
            s.append("\ntitle:").append(field(field(chat, "statusBar"), "text"));
        }
        return s.toString();
    }

    /** Paints the display as the canvas does and returns the colour at a point. **/
    public static int paint(int x, int y) {
        // The display is drawn into an offscreen image of its size. Alpha is masked off the
        // returned colour.
        Image img = Image.createImage(display().width, display().height);
        display().canvas.PAINT(img.getGraphics());
        int[] rgb = new int[1];
        img.getRGB(rgb, 0, 1, x, y, 1, 1);
        return rgb[0] & 0xFFFFFF;
    }

    static Object field(Object target, String name) throws Exception {
        return support.Emulator.get(target, name);
    }
}
