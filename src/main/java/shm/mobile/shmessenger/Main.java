/*
 * Main is the application's entry point and hub. startApp reads device properties and loads
 * persisted settings, accounts and strings. It then applies a saved theme and initializes the
 * shared ChatManager ui, doing this only once. destroyApp closes any session and writes settings
 * and accounts back to record stores. connect opens a ClientSession, logs in, connects each
 * enabled account and resyncs open chats; disconnect and clearConnection undo this. The public
 * callbacks for contact lists, status, messages, alerts, avatars and conferences look up Buddy and
 * BuddyGroup objects in hashtables keyed by account id followed by a user or conference name, then
 * pass the result to ui.
 */
package shm.mobile.shmessenger;

import javax.microedition.io.HttpConnection;

import lib.Alert;
import lib.AlertType;
import lib.Connector;
import lib.Display;
import lib.MIDlet;
import lib.RecordStore;

import unnamed.AppDisplay;
import unnamed.Buddy;
import unnamed.BuddyGroup;
import unnamed.ChatManager;
import unnamed.ChatScreen;
import unnamed.Contact;
import unnamed.DisplayManager;
import unnamed.ImageLoader;
import unnamed.ProgressBar;
import unnamed.RunnableQueue;
import unnamed.Static;
import unnamed.Strings;
import unnamed.Theme;
import unnamed.UiListener;
import unnamed.Widget;

public final class Main extends MIDlet implements UiListener
{
    /**
     * Six flag words, indexed in hasFlag by an account id shifted right by four, so the id's low
     * four bits do not affect which word is read.
     */
    public static int accountFlags[];

    public static Main instance;
    /**
     * The current session, or null when not logged in; connect assigns it before calling login and
     * sets it back to null if login returns an error string.
     */
    public static ClientSession connection;
    public static boolean fileApiAvailable, snapshotSupported;

    public static String appVersion, deviceId;
    /**
     * String-valued settings stored in the shmessenger.settings record; loadSettings fills
     * defaults for the common keys so later equals and parseInt calls on them do not meet null.
     */
    public static java.util.Hashtable settings;
    /**
     * Contact entries loaded from shmessenger.accounts; while loaded, each id carries the entry's
     * position here in its low four bits, so accounts.elementAt(id & 0xf) finds the owning
     * account.
     */
    public static java.util.Vector accounts;
    public static ChatManager ui;

    /**
     * Buddy objects keyed by account id followed directly by the user name, e.g. id 35 and user
     * bob give the key 35bob; clearConnection empties it.
     */
    private java.util.Hashtable contacts = new java.util.Hashtable();
    /**
     * Conference groups keyed like contacts, with the conference name in place of the user name.
     */
    private java.util.Hashtable conferences = new java.util.Hashtable();
    /**
     * Small avatar images keyed like contacts; setAvatar fills it, and onAvatarChanged and
     * updateConferenceMember check it before requesting an avatar.
     */
    public java.util.Hashtable avatars = new java.util.Hashtable();
    /**
     * Set at the end of a successful startApp so later calls, such as a resume after pauseApp,
     * skip initialization.
     */
    private boolean initialized;
    /**
     * Time of the last vibration, used by vibrate to allow at most one every ten seconds.
     */
    private long lastVibrateTime;
    private RunnableQueue taskQueue = new RunnableQueue();
    /**
     * Running number used in conference labels; the static accessors below let other classes read
     * and set it.
     */
    private int conferenceCount;

    static {
        Static.regClass(34);
        cinitclone();
    }

    /**
     * Resets the static fields to starting values: six zero flag words, both feature flags off,
     * empty version and device strings, and an empty account list. settings, ui, instance and
     * connection are not touched here.
     */
    public static void cinitclone()
    {
        accountFlags = new int[6];
        fileApiAvailable = false;
        snapshotSupported = false;
        appVersion = "";
        deviceId = "";
        accounts = new java.util.Vector();
    }

    /**
     * Runs on every start or resume: instance is refreshed first, but the rest only runs while
     * initialized is false, and initialized is set as the last step. A failure part-way therefore
     * leaves it false so the next call tries again. Any Throwable is shown as an error alert
     * instead of propagating.
     */
    public final void startApp()
    {
        try {
            instance = this;
            if (this.initialized) return;
            String val;
            // appVersion stays at the empty string set by cinitclone when the property is absent.
            if (((val = getAppProperty("MIDlet-Version")) != null)) appVersion = val;
            String platform = System.getProperty("microedition.platform");
            String imei;
            // Tries a sequence of vendor-specific system properties for the IMEI and keeps the
            // first non-null one; if all are null, deviceId ends in "/null" because string
            // concatenation renders null that way.
            if (((imei = System.getProperty("phone.imei")) == null)) {
                imei = System.getProperty("com.sonyericsson.imei");
            }
            if (imei == null) imei = System.getProperty("com.siemens.IMEI");
            if (imei == null) imei = System.getProperty("com.nokia.mid.imei");
            if (imei == null) imei = System.getProperty("com.nokia.IMEI");
            if (imei == null) imei = System.getProperty("IMEI");
            if (imei == null) imei = System.getProperty("com.samsung.imei");
            if (imei == null) imei = System.getProperty("com.motorola.IMEI");
            if (imei == null) imei = System.getProperty("com.lge.imei");
            deviceId = platform + "/" + imei;

            try {
                // The optional file API counts as available only if the class loads and is an
                // interface; a missing class throws, and the empty catch leaves the flag false.
                fileApiAvailable = Class.forName("javax.microedition.io.file.FileConnection").isInterface();
            } catch (Throwable t) {}
            // Camera snapshots count as supported whenever the platform reports any snapshot
            // encodings.
            snapshotSupported = System.getProperty("video.snapshot.encodings") != null;

            // Must run before the reads below, because it fills the defaults and sets
            // Strings.bundle.
            loadSettings();

            int keyType = 0;
            // A cached language bundle is reused only when its version entry equals this build's
            // version; otherwise the bundled English pack is loaded and the language setting is
            // reset to EN.
            if (Strings.bundle.get("version") == null || !Strings.bundle.get("version").equals(appVersion)) {
                try {
                    java.io.InputStream is = getClass().getResourceAsStream("/res/l10n/labels_EN.pak");
                    Strings.load(is);
                    is.close();
                } catch (Exception e) {
                    e.printStackTrace();
                }
                settings.put("language", "EN");
            }

            try {
                // loadSettings defaulted keybType to "0"; if parsing still fails, keyType keeps
                // its initial 0.
                keyType = java.lang.Integer.parseInt(settings.get("keybType").toString());
            } catch (Exception e) {}
            DisplayManager.keyboardType = keyType;

            java.lang.String kb;
            // A half keyboard reported by the platform forces keyboard type 2 over the saved
            // value, and destroyApp then saves 2.
            if (((kb = System.getProperty("com.nokia.keyboard.type")) != null) && kb.equals("HalfKeyboard")) {
                DisplayManager.keyboardType = 2;
            }

            ChatManager.setFontSize(java.lang.Integer.parseInt(settings.get("fontSize").toString()));
            ui = ChatManager.instance;
            ChatManager.setVirtualKeyboard(settings.get("virtualKeyboard").equals("true"));
            // The stored volume is multiplied by ten, so the default "10" becomes 100.
            AppDisplay.soundVolume = java.lang.Integer.parseInt(settings.get("sndVolume").toString()) * 10;

            byte[] content;
            // The saved theme is looked up under a record name ending in the saved proxyUsername;
            // destroyApp saves that setting from the same credentials username that saveTheme uses
            // in the name it writes.
            if (((content = ImageLoader.loadBytes("shmessenger.theme."+ settings.get("proxyUsername"))) != null)) {
                try {
                    ChatManager.applyTheme(content, 0, content.length);
                } catch (Exception e) {
                    // Bytes that fail to apply clear the theme name and delete the record store,
                    // so the next start does not fail on it again; a failed deletion is only
                    // logged.
                    ChatManager.setThemeName("");
                    String recordStore = "shmessenger.theme."+ settings.get("proxyUsername");
                    try {
                        RecordStore.deleteRecordStore(recordStore);
                    } catch (Exception e2) {
                        System.err.println("Store name: " + recordStore);
                        e2.printStackTrace();
                    }
                }
            }
            else {
                ChatManager.setThemeName("");
            }

            // UI initialization comes after fonts, keyboard, volume and theme have been set, and
            // initialized is only set once it returns.
            ui.initialize();
            this.initialized = true;
        }
        catch (Throwable t) {
            Display.getDisplay(this).setCurrent(new Alert("Init error", t.toString(), null, AlertType.ERROR));
        }
    }

    /**
     * Closes any open session, then copies credentials, theme name and keyboard type into
     * settings, writes settings and the account list to their record stores, and finally notifies
     * the platform. The unconditional argument does not change what happens.
     */
    public final void destroyApp(boolean unconditional)
    {
        if (connection != null) {
            AppDisplay.showStatus(Strings.get("msgDisconnecting"));
            connection.close();
            connection = null;
        }
        AppDisplay.showStatus(Strings.get("msgSavingSettings"));
        settings.put("proxyUsername", ui.credentials.getUsername());
        settings.put("proxyPassword", ui.credentials.getPassword());
        java.lang.String theme;
        // A null theme name removes the key, so the saved table keeps no stale theme.
        if (((theme = Theme.getThemeName()) == null)) {
            settings.remove("theme");
        }
        else {
            settings.put("theme", theme);
        }
        settings.put("keybType", new StringBuffer().append(DisplayManager.keyboardType).toString());
        ImageLoader.saveTable("shmessenger.settings", settings);

        java.util.Hashtable contactList = new java.util.Hashtable();

        // Each account is saved under its list index as a string key. The value holds the id,
        // enabled flag, online flag, name and secret separated by NUL characters, e.g. stored id
        // 3, enabled, offline, name al, secret x gives 3 NUL 1 NUL 0 NUL al NUL x. loadSettings
        // parses exactly this layout.
        for (int i = 0; i < accounts.size(); ++i) {
            Contact c = (Contact) accounts.elementAt(i);
            // drop the list index kept in the low four bits before storing
            c.id >>= 4;
            String contactString = new StringBuffer().append(c.id).append('\0').append(c.enabled ? '1' : '0').append('\0').append(c.online ? '1' : '0').append('\0').append(c.name).append('\0').append(c.secret).toString();
            contactList.put(new StringBuffer().append(i).toString(), contactString);
        }
        ImageLoader.saveTable("shmessenger.accounts", contactList);

        AppDisplay.clearStatus();
        this.notifyDestroyed();
    }

  public final void pauseApp()
  {
    // Requests garbage collection before telling the platform the application is paused.
    java.lang.System.gc();
    notifyPaused();
  }

    /**
     * Vibrates for 500 units unless the vibration setting is false, and at most once per ten
     * seconds. A call four seconds after the last vibration does nothing and does not restart the
     * ten-second window.
     */
    private void vibrate()
    {
        if (settings.get("vibration").equals("false")) return;
        if (System.currentTimeMillis() - this.lastVibrateTime > 10000L) {
            this.lastVibrateTime = System.currentTimeMillis();
            AppDisplay.vibrate(500);
        }
    }

    /**
     * Lights the backlight unless the backlight setting is false, which is its default from
     * loadSettings.
     */
    private static void flashBacklight()
    {
        if (settings.get("backlight").equals("false")) return;
        AppDisplay.setBacklight(5000);
    }

    /**
     * Linear search comparing whole ids, index bits included, so callers must pass the shifted id.
     * It returns null when nothing matches, including for an empty list, where the loop stops at
     * once with i equal to size 0.
     */
    public static Contact findAccount(int id)
    {
        int i;
        Contact a = null;
        // The empty loop leaves a holding the last element examined; that element is the match
        // unless i reached the end.
        for (i = 0; i < accounts.size() && (a = ((Contact) accounts.elementAt(i))).id != id; i++) {}
        if (i == accounts.size()) {
            return null;
        }
        return a;
    }

    private static void loadSettings()
    {
        // Strings.bundle and settings come from record tables. Each missing setting gets a default
        // string, so code elsewhere can call equals and parseInt on these keys directly.
        Strings.bundle = ImageLoader.loadTable("shmessenger.lang");

        if (((settings = ImageLoader.loadTable("shmessenger.settings"))).get("vibration") == null) settings.put("vibration", "true");
        if (settings.get("language") == null) settings.put("language", "EN");
        if (settings.get("backlight") == null) settings.put("backlight", "false");
        if (settings.get("connType") == null) settings.put("connType", "0");
        if (settings.get("imAvatars") == null) settings.put("imAvatars", "true");
        if (settings.get("keybType") == null) settings.put("keybType", "0");
        if (settings.get("confirmExit") == null) settings.put("confirmExit", "true");
        if (settings.get("fontSize") == null) settings.put("fontSize", "0");
        if (settings.get("sndVolume") == null) settings.put("sndVolume", "10");
        if (settings.get("virtualKeyboard") == null) settings.put("virtualKeyboard", "true");

        java.lang.Object contactObj;
        java.util.Hashtable accList = ImageLoader.loadTable("shmessenger.accounts");
        int i = 0;
        // Entries are read under keys "0", "1" and so on until a key is missing. Because i is
        // incremented inside the key expression, the bound check sees the next index: after
        // reading key "14", i is 15 and the loop goes on, but after key "15" i is 16 and the loop
        // stops before parsing it. At most 15 entries, keys 0 to 14, are loaded.
        while (((contactObj = accList.get(new StringBuffer().append(i++).toString())) != null) && i < 16) {
            java.lang.String entry = contactObj.toString();
            Contact c = new Contact();
            int sep;
            // Parsing follows the layout destroyApp writes: the id runs up to the first NUL, then
            // the enabled and online flags are single characters at offsets 0 and 2, then the name
            // runs up to the next NUL.
            c.id = Integer.parseInt(entry.substring(0, sep = entry.indexOf(0)));
            entry = entry.substring(sep + 1);
            c.enabled = entry.charAt(0) == '1';
            c.online = entry.charAt(2) == '1';
            entry = entry.substring(4);
            c.name = entry.substring(0, sep = entry.indexOf(0));
            entry = entry.substring(sep + 1);
            // The secret may be the last field with no trailing NUL, in which case it runs to the
            // end of the entry.
            if (((sep = entry.indexOf(0)) == -1)) sep = entry.length();
            c.secret = entry.substring(0, sep);
            // the low four bits hold the account's index in the list
            c.id = (c.id << 4) | (accounts.size() & 0xf);
            // accounts.size() was read before this add, so the low bits equal this element's
            // position; the third entry with stored id 2 gets 2 << 4 | 2 = 34.
            accounts.addElement(c);
        }
    }

    /**
     * Returns whether the account with this full id is connected, showing the inactive-account
     * error when it is not.
     */
    public static boolean isAccountActive(int accid)
    {
        if (!findAccount(accid).connected) {
            AppDisplay.showError(Strings.get("msgAccountInactive"));
            return false;
        }
        return true;
    }

    /**
     * Saves the new connection type; an open session of a different type is disconnected so that
     * the next connect uses the new type.
     */
    public final void setConnType(int type)
    {
        settings.put("connType", new StringBuffer().append(type).toString());
        if ((connection != null) && (connection.getConnType() != type))
            disconnect();
    }

    public static boolean isConnected()
    {
        return connection != null;
    }

  /**
   * Returns 0 when there is no session, otherwise the session's own state value.
   */
  public static int getConnectionState() {
    if (connection == null) return 0;
    return connection.getState();
  }

  /**
   * Picks the flag word by the id without its index bits, e.g. id 34 reads accountFlags[2]; only
   * ids below 96 fall inside the six-element array.
   */
  public static boolean hasFlag(int accid, int flag)
  {
    return (accountFlags[accid >> 4] & flag) != 0;
  }

  /**
   * Uses the known Buddy, or for an unknown user a new Buddy marked pending that is not added to
   * contacts; either way the chat is opened and activated.
   */
  public final void openContact(int accid, String user)
  {
    Buddy contact;
    if (((contact = (Buddy)contacts.get(new StringBuffer().append(accid).append(user).toString())) == null))
    {
      contact = new Buddy(accid, user);
      contact.pending = true;
    }

    ui.openChat(contact).activate();
  }

    public final void removeContact(Buddy user)
    {
        contacts.remove(new StringBuffer().append(user.accountId).append(user.name).toString());
    }

    /**
     * Logs in only when there is no session yet; a login error discards the new session, clears
     * the status and shows the error. Once a session exists, each enabled account that is not yet
     * connected is connected in list order. A failure disables that account and reports it, while
     * a success marks it connected and adds it to the buddy list.
     */
    public static void connect()
    {
        String error;
        if ((connection == null) &&
            ((error = (connection = new ClientSession(java.lang.Integer.parseInt((String)settings.get("connType")))).login(ui.credentials.getUsername(), ui.credentials.getPassword())) != null))
        {
            connection = null;
            AppDisplay.clearStatus();
            AppDisplay.showError(error);
            java.lang.System.gc();
            return;
        }
        ui.onConnected();
        boolean anyConnected = false;
        for (int i = 0; i < accounts.size(); ++i) {
            Contact a;
            if (((((a = (Contact)accounts.elementAt(i))).enabled) && (!(a.connected))))
            {
                // The status text names the account's entry in protocolNames, indexed by the id
                // without its index bits.
                AppDisplay.showStatus(Strings.format(ChatManager.connectingKey, new String[] { UiListener.protocolNames[(a.id >> 4)] }));
                String accountError;
                if ((accountError = connection.connectAccount(a.id, a.name, a.secret, a.online)) != null)
                {
                    a.enabled = false;
                    ui.showAccountError(a, accountError);
                }
                else
                {
                    a.connected = true;
                    // Accounts whose flag word has bit 64 set also request a 32 by 32 avatar under
                    // the account's own name.
                    if (hasFlag(a.id, 64)) connection.requestAvatar(a.id, a.name, 0x20, 0x20);
                    ui.buddyList.addAccount(a);
                }
                // anyConnected only reflects accounts tried in this call, so accounts that were
                // already connected do not trigger the resync below.
                anyConnected |= a.connected;
            }
        }
        ui.buddyList.refresh();

        if (anyConnected)
        {
            Widget w;
            Buddy user;
            for (int i = 0; i < ui.screens.size(); ++i) {
                // Only open chat screens whose buddy belongs to a connected account are resynced
                // with the session.
                if ((((w = ui.screens.get(i)) instanceof ChatScreen)) && (
                        (user = ((ChatScreen)w).getBuddy()) != null) && (findAccount(user.accountId).connected)) {
                    connection.syncBuddy(user.accountId, user.name);
                }
            }
            ui.updateAll();
            ui.repaint();
        }
        AppDisplay.clearStatus();
    }

    /**
     * Closes the account on the session if one is open, marks the account disabled and
     * disconnected, empties its ignore list and drops its buddies from contacts.
     */
    public final void resetAccount(Contact account)
    {
        if (connection != null) connection.closeAccount(account.id);
        account.enabled = (account.connected = false);
        account.ignoreList.removeAllElements();
        Object key;
        for (java.util.Enumeration keys = contacts.keys();
             keys.hasMoreElements(); )
        {
            if (((Buddy)contacts.get(key = keys.nextElement())).accountId == account.id) {
                contacts.remove(key);
            }
        }
    }

    /**
     * Does nothing without a session; otherwise closes it and resets all connection state through
     * clearConnection, showing a status message meanwhile.
     */
    public final void disconnect()
    {
        if (connection == null) return;
        AppDisplay.showStatus(Strings.get("msgDisconnecting"));
        connection.close();
        clearConnection();
        AppDisplay.clearStatus();
    }

    /**
     * Shared by disconnect and disconnectWithError: it drops the session reference without closing
     * it itself, marks every account disconnected, forgets all buddies, informs the UI and
     * requests garbage collection.
     */
    private void clearConnection()
    {
        connection = null;
        for (int i = 0; i < accounts.size(); ++i) {
            ((Contact)accounts.elementAt(i)).connected = false;
        }
        contacts.clear();
        ui.onDisconnected();
        java.lang.System.gc();
    }

  public final void transferFile(Buddy user, String fileName, byte[] data)
  {
    transferStream(user, fileName, new java.io.ByteArrayInputStream(data), data.length);
  }

    /**
     * Starts a progress bar, replaces spaces in the file name with underscores, and uploads
     * through the session. If a buddy is given, it sends them the returned URL with the size and
     * echoes it in their open chat. The finally block finishes the progress bar even when the
     * upload throws, but the exception still propagates.
     */
    public static void transferStream(Buddy user, String fileName, java.io.InputStream data, int size)
    {
        ProgressBar bar = null;
        try {
            bar = ui.progress.start(fileName, size);
            java.lang.StringBuffer fname = new java.lang.StringBuffer(fileName);

            for (int i = 0; i < fname.length(); ++i) {
                if (fname.charAt(i) == ' ') fname.setCharAt(i, '_');
            }

            ui.beginTransfer();
            java.lang.String url = connection.sendFile(bar, fname.toString(), data, size);
            if (user != null) {
                // The size is given in whole kilobytes by integer division: 5000 bytes shows as 4
                // KB and anything under 1024 bytes as 0 KB.
                connection.announceFile(user.accountId, user.name, url +" ("+ (size / 1024) +" KB)");
                ChatScreen ch;
                if (((ch = ui.findChat(user)) != null)) {
                    ch.showMessage(url +" ("+ (size / 1024) +" KB)", 1, Theme.colorHeader, -1L, true);
                }
            }
        } finally {
            if (bar != null) {
                ui.progress.finish(bar);
            }
        }
    }

    /**
     * Fetches a language pack by HTTP GET for this app version and the chosen language index,
     * loads it into Strings and saves the bundle as shmessenger.lang. Any failure, including a
     * response other than 200, is rethrown unchecked, and the stream and connection are closed in
     * every case.
     */
    public static void downloadLanguagePack(int languageIndex)
    {
        HttpConnection con = null;
        java.io.DataInputStream in = null;
        try {
            (con = (HttpConnection)Connector.open("http://www.chatapp.example/files/langPacks/v"+ appVersion +"/labels_"+ languageCodes[languageIndex] +".pak")).setRequestMethod("GET");
            if (con.getResponseCode() != HttpConnection.HTTP_OK) {
                throw new java.lang.RuntimeException("Download failed.");
            }
            byte[] langPack;
            in = con.openDataInputStream();
            if (con.getLength() >= 0) {
                // With a declared length the whole body is read with readFully, which throws if
                // the stream ends before that many bytes.
                in.readFully(langPack = new byte[(int)con.getLength()]);
            } else {
                // No content length: read to the end of the stream
                java.io.ByteArrayOutputStream out = new java.io.ByteArrayOutputStream();
                for (int b; (b = in.read()) != -1; ) out.write(b);
                langPack = out.toByteArray();
            }
            java.io.ByteArrayInputStream is;
            Strings.load(is = new java.io.ByteArrayInputStream(langPack));
            is.close();
            ImageLoader.saveTable("shmessenger.lang", Strings.bundle);
        } catch (Throwable t) {
            // rethrow lets checked exceptions leave this method without a throws clause.
            throw rethrow(t);
        } finally {
            try {
                if (in != null) in.close();
                if (con != null) con.close();
            } catch (Exception e) {}
        }
    }

    public final boolean addToIgnoreList(int accountId, String user)
    {
        return addToIgnoreList(findAccount(accountId), user);
    }

    /**
     * Refuses, with an error message, a user who is already ignored or who is in the contact list
     * for this account. Otherwise it tells the session and records the user locally. Returns
     * whether the user was added.
     */
    public final boolean addToIgnoreList(Contact account, String user)
    {
        if (account.ignoreList.contains(user)) {
            AppDisplay.showError(Strings.format(ChatManager.alreadyIgnoredKey, new String[]{user}));
            return false;
        }
        Buddy buddy;
        if (((buddy = (Buddy)contacts.get(new StringBuffer().append(account.id).append(user).toString())) != null)) {
            AppDisplay.showError(Strings.format(ChatManager.inContactListKey, new String[]{user, buddy.title}));
            return false;
        }
        connection.addToIgnoreList(account.id, user);
        account.ignoreList.addElement(user);
        return true;
    }

    /**
     * Tells the session first, then drops the user from the local ignore list.
     */
    public static void removeFromIgnoreList(Contact account, String user)
    {
      connection.removeFromIgnoreList(account.id, user);
      account.ignoreList.removeElement(user);
    }

    /**
     * Handles an account logged out from the session side: it shows the logout message, marks the
     * account disconnected and disabled, clears its ignore list and buddies, and removes it from
     * the UI without calling the session.
     */
    public final void logoutAccount(int id)
    {
        Contact a = findAccount(id);
        AppDisplay.showError(Strings.format(ChatManager.logoutKey, new String[]{ a.name }));
        a.connected = false;
        a.enabled = false;
        a.ignoreList.removeAllElements();
        Object key;
        for (java.util.Enumeration keys = contacts.keys();
             keys.hasMoreElements(); )
        {
            if (((Buddy)contacts.get(key = keys.nextElement())).accountId == id) {
                contacts.remove(key);
            }
        }
        ui.removeAccount(a);
    }

    /**
     * Used when the session fails: it clears status and all connection state before showing the
     * message, without calling close on the session.
     */
    public final void disconnectWithError(java.lang.String message)
    {
        AppDisplay.clearStatus();
        clearConnection();
        AppDisplay.showError(message);
    }

    /**
     * From index 2 on, contactEntry holds triples of user, title and status; a length of 8 gives
     * triples at 2 and 5, and entries 0 and 1 are skipped. Unknown users get a new Buddy
     * registered in contacts and the buddy list; every buddy gets its title and status overwritten
     * and is added to the group found by name.
     */
    public final void updateContacts(int accountId, java.lang.String group, java.lang.String[] contactEntry)
    {
        int groupIndex = ui.buddyList.groupIndexOf(accountId, group);
        for (int i = 2; i < contactEntry.length; i += 3)
        {
            Buddy contact;
            if ((contact = (Buddy)contacts.get(new StringBuffer().append(accountId).append(contactEntry[i]).toString())) == null)
            {
                contact = new Buddy(accountId, contactEntry[i]);
                contacts.put(new StringBuffer().append(accountId).append(contactEntry[i]).toString(), contact);
                ui.buddyList.register(contact);
            }
            contact.title = contactEntry[(i + 1)];
            contact.status = java.lang.Integer.parseInt(contactEntry[(i + 2)]);
            ui.buddyList.addBuddy(contact, groupIndex, false);
        }
    }

    /**
     * Ignores users not in contacts. The stored status is always updated, and the UI is given the
     * previous value.
     */
    public final void setContactStatus(int accountId, java.lang.String user, int status)
    {
        Buddy contact;
        if ((contact = (Buddy)contacts.get(new StringBuffer().append(accountId).append(user).toString())) == null) {
            return;
        }
        // Sounds and notifications only happen while the owning account, found by the id's low
        // four bits, is connected.
        if (((Contact)accounts.elementAt(accountId & 0xf)).connected) {
            // Status 1 is treated as offline here: leaving 1 plays the online sound, and moving to
            // 1 plays the offline sound.
            if ((contact.status == 1) && (status != 1)) {
                AppDisplay.playSound("/res/snd/online.wav");
                AppDisplay.showNotification(new StringBuffer().append(contact.title).append(" - online.").toString(), 2000);
            }
            else if ((contact.status != 1) && (status == 1)) {
                AppDisplay.playSound("/res/snd/offline.wav");
                AppDisplay.showNotification(new StringBuffer().append(contact.title).append(" - offline.").toString(), 2000);
            }
        }
        int prevStatus = contact.status;
        contact.status = status;
        ui.notifyStatusChanged(contact, prevStatus);
    }

    /**
     * Opens or reuses the chat, shows the text and moves the chat to the front. A notification,
     * vibration, backlight and sound follow only when the chat is hidden and cookie equals -1.
     */
    public final void receiveMessage(int accountId, java.lang.String user, java.lang.String text, long cookie)
    {
        Buddy contact;
        if (((contact = (Buddy)contacts.get(new StringBuffer().append(accountId).append(user).toString())) == null))
        {
            contact = new Buddy(accountId, user);
            contact.pending = true;
        }

        ChatScreen chat = ui.openChat(contact);
        chat.showMessage(text, 0, Theme.colorTitle, cookie, false);
        ui.screens.moveToFront(chat);
        if ((!chat.isVisible()) && (cookie == -1L)) {
            AppDisplay.showNotification(Strings.format(ChatManager.messageKey, new String[]{contact.title}), 2000);
            vibrate();
            flashBacklight();
            AppDisplay.playSound("/res/snd/message.wav");
        }
    }

    /**
     * Shows a buzz in the chat and always vibrates and lights the backlight, subject to those
     * settings. The notification additionally needs the chat to be hidden and the owning account
     * connected.
     */
    public final void receiveAlert(int accountId, java.lang.String user)
    {
        Buddy contact;
        if (((contact = (Buddy)contacts.get(new StringBuffer().append(accountId).append(user).toString())) == null))
        {
            contact = new Buddy(accountId, user);
            contact.pending = true;
        }

        ChatScreen chat = ui.openChat(contact);
        chat.showBuzz(0);
        ui.screens.moveToFront(chat);
        vibrate();
        flashBacklight();

        boolean accountConnected = ((Contact) accounts.elementAt(accountId & 0xf)).connected;
        if ((!chat.isVisible()) && (accountConnected)) {
            AppDisplay.showNotification(Strings.format(ChatManager.alertKey, new String[]{contact.title}), 2000);
        }
    }

    /**
     * Defers handling by posting a task to taskQueue instead of updating the UI immediately.
     */
    public final void queueMessage(int accountId, java.lang.String user, java.lang.String title, java.lang.String text)
    {
        taskQueue.post(new QueuedMessage(this, user, title, text, accountId));
    }

    /**
     * Always creates a fresh Buddy, replacing any earlier one under the same key. It also makes
     * sure the named group exists before adding the buddy to it.
     */
    public final void addContactEntry(int accountId, java.lang.String group, java.lang.String contact, int status, java.lang.String contactName)
    {
        Buddy buddy = new Buddy(accountId, contact);
        contacts.put(new StringBuffer().append(accountId).append(contact).toString(), buddy);
        buddy.title = contactName;
        buddy.status = status;

        int groupIndex = ui.buddyList.ensureGroupIndex(accountId, group);
        ui.buddyList.addBuddy(buddy, groupIndex, true);
        ui.buddyList.register(buddy);
    }

    /**
     * Looks up the buddy, removes it from the buddy list and shows a confirmation naming the user.
     */
    public final void deleteContact(int accountId, java.lang.String name)
    {
        Buddy contact = (Buddy)contacts.get(new StringBuffer().append(accountId).append(name).toString());
        ui.buddyList.removeBuddy(contact, true);
        AppDisplay.showInfo(Strings.format(ChatManager.deleteContactKey, new String[] { name }));
    }

    /**
     * An unknown user gets a temporary Buddy that is only used to find an open chat; that chat, if
     * present, receives the new text.
     */
    public final void setContactTitle(int accountId, java.lang.String user, java.lang.String status)
    {
        Buddy contact;
        if ((contact = (Buddy)contacts.get(new StringBuffer().append(accountId).append(user).toString())) == null)
            contact = new Buddy(accountId, user);
        ChatScreen chat;
        if ((chat = ui.findChat(contact)) != null)
            chat.onPresenceChanged(status);
    }

    public final void setContactText(int accountId, java.lang.String user, java.lang.String text)
    {
        Buddy contact;
        if ((contact = (Buddy)contacts.get(new StringBuffer().append(accountId).append(user).toString())) == null)
            contact = new Buddy(accountId, user);
        ChatScreen chat;
        if ((chat = ui.findChat(contact)) != null)
            chat.updateTitle(text);
    }

    /**
     * Images 32 pixels wide count as small avatars: they are cached in avatars, stored on the
     * account when the user is the account itself, and set on the buddy. Any other width becomes
     * the buddy's icon.
     */
    public final void setAvatar(int accountId, java.lang.String user, javax.microedition.lcdui.Image avatar)
    {
        Buddy contact;
        if ((contact = (Buddy)contacts.get(new StringBuffer().append(accountId).append(user).toString())) == null)
            contact = new Buddy(accountId, user);

        if (avatar.getWidth() == 32)
        {
            Contact account;
            if (( (account = findAccount(accountId)).name.equals(user) ))
                account.avatar = avatar;
            avatars.put(new StringBuffer().append(accountId).append(user).toString(), avatar);
            ui.setBuddyAvatar(contact, avatar);
        } else
            ui.setBuddyIcon(contact, avatar);
    }

    public final void onAvatarChanged(int accountId, java.lang.String user)
    {
        Buddy contact;
        if ((contact = (Buddy)contacts.get(new StringBuffer().append(accountId).append(user).toString())) == null)
            contact = new Buddy(accountId, user);
        ChatScreen chat;
        // refresh the large picture of an open chat, sized to the screen
        if ((chat = ui.findChat(contact)) != null && chat.avatar != null) {
            // A canvas narrower than 208 pixels requests 64 by 64, otherwise 96 by 96; a 176-pixel
            // screen gets 64.
            connection.requestAvatar(accountId, user, AppDisplay.getCanvas().getWidth() < 208 ? 64 : 96, AppDisplay.getCanvas().getWidth() < 208 ? 64 : 96);
        }
        // refresh the small picture only if one is already cached
        if (settings.get("imAvatars").equals("true") && avatars.get(new StringBuffer().append(accountId).append(user).toString()) != null) {
            connection.requestAvatar(accountId, user, 32, 32);
        }
    }

    public static void showMessage(java.lang.String message)
    {
        AppDisplay.showInfo(message);
    }

    /**
     * Names the conference after the account name and the current time in milliseconds, labels it
     * with the next count (the third gives "(Conf 3)"), registers it and opens its chat.
     */
    public final void openConference(Contact account)
    {
        java.lang.String name = new StringBuffer().append(account.name).append("-").append(System.currentTimeMillis()).toString();
        BuddyGroup group = new BuddyGroup(account.id, name, new StringBuffer().append("(Conf ").append(++conferenceCount).append(")").toString());
        conferences.put(new StringBuffer().append(account.id).append(name).toString(), group);
        ui.openConferenceChat(group).activate();
    }

    /**
     * Ignores unknown conferences. State 0 adds the user to the group and requests a 32 by 32
     * avatar when none is cached; any other state removes the user. In both cases the chat is
     * opened if needed and told of the change.
     */
    public final void updateConferenceMember(int accountId, java.lang.String conf, java.lang.String user, int state)
    {
        BuddyGroup group;
        if ((group = (BuddyGroup)conferences.get(new StringBuffer().append(accountId).append(conf).toString())) == null) {
            return;
        }

        Buddy contact;
        if ((contact = (Buddy)contacts.get(new StringBuffer().append(accountId).append(user).toString())) == null) {
            contact = new Buddy(accountId, user);
        }

        if (state == 0)
        {
            group.buddies.put(user, contact);
            if (!(avatars.containsKey(new StringBuffer().append(accountId).append(user).toString())))
                connection.requestAvatar(contact.accountId, contact.name, 0x20, 0x20);
        }
        else {
            group.buddies.remove(user);
        }
        ui.openConferenceChat(group).updateParticipant(contact, state);
    }

    /**
     * Ignores unknown conferences. The sender is shown by buddy title when known and by raw user
     * name otherwise; alerts only happen while the chat is hidden.
     */
    public final void receiveConferenceMessage(int accountId, java.lang.String conf, java.lang.String user, java.lang.String text)
    {
        BuddyGroup group;
        if (((group = (BuddyGroup)conferences.get(new StringBuffer().append(accountId).append(conf).toString())) == null)) {
            return;
        }
        ChatScreen chat = ui.openConferenceChat(group);
        Buddy contact;
        java.lang.String title = ((contact = (Buddy)contacts.get(new StringBuffer().append(accountId).append(user).toString())) == null) ? user : contact.title;
        chat.appendMessage(user, title, text, 0, Theme.colorTitle, -1L, false);
        ui.screens.moveToFront(chat);
        if (!chat.isVisible()) {
            AppDisplay.showNotification(Strings.format(ChatManager.conferenceMessageKey, new String[]{title}), 2000);
            vibrate();
            flashBacklight();
            AppDisplay.playSound("/res/snd/message.wav");
        }
    }

    public final void queueConferenceMessage(int accountId, java.lang.String conf, java.lang.String user, java.lang.String text)
    {
        taskQueue.post(new QueuedConferenceMessage(this, accountId, user, text, conf));
    }

    /**
     * Shows the notice with the buddy's title, or the raw user name when the user is not in
     * contacts.
     */
    public final void showNotice(int accountId, java.lang.String user, java.lang.String data)
    {
        Buddy contact;
        java.lang.String title = (contact = (Buddy)contacts.get(new StringBuffer().append(accountId).append(user).toString())) == null ? user : contact.title;
        AppDisplay.showInfo(Strings.format(ChatManager.noticeKey, new String[] {title, data }));
    }

    /**
     * Forgets the conference locally before telling the session to close it.
     */
    public final void closeConference(int accountId, java.lang.String conf)
    {
        conferences.remove(new StringBuffer().append(accountId).append(conf).toString());
        connection.closeChat(accountId, conf);
    }

    public static void sendText(java.lang.String message)
    {
        connection.sendMessage(message);
    }

    /**
     * Applies the theme bytes starting at offset 2. When AppDisplay.themeEnabled is false, it
     * stores the same range under a record named for the current username, which startApp reads
     * back on the next start. Any exception shows the theme error, and the status is cleared
     * either way.
     */
    public static void saveTheme(byte[] content, int offs, int len)
    {
        AppDisplay.showStatus(ChatManager.savingThemeKey);
        try {
            ChatManager.applyTheme(content, 2, len);
            if (!AppDisplay.themeEnabled) {
                AppDisplay.showStatus(ChatManager.storingThemeKey);
                ImageLoader.saveBytes("shmessenger.theme."+ ui.credentials.getUsername(), content, 2, len);
            }
        } catch (Exception e) {
            AppDisplay.showError(ChatManager.themeErrorKey);
        }
        AppDisplay.clearStatus();
    }

    /**
     * Static accessors that give other classes in this package the instance's private tables and
     * conference counter.
     */
    static java.util.Hashtable getContacts(Main main)
    {
        return main.contacts;
    }

    static int getConferenceCount(Main main)
    {
        return main.conferenceCount;
    }

    static void setConferenceCount(Main main, int count)
    {
        main.conferenceCount = count;
    }

    static java.util.Hashtable getConferences(Main main)
    {
        return main.conferences;
    }

    /**
     * Sets every static reference to null and both feature flags to false; until cinitclone runs
     * again, accounts and accountFlags are null as well.
     */
    public static void clears()
    {
        accountFlags = null;
        instance = null;
        connection = null;
        fileApiAvailable = false;
        snapshotSupported = false;
        appVersion = null;
        deviceId = null;
        settings = null;
        accounts = null;
        ui = null;
    }

    // rethrows any exception without declaring it
    private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T
    {
        // The cast to T is unchecked and erased, so the original throwable is thrown unchanged.
        // The declared RuntimeException return type lets callers write throw rethrow(t).
        throw (T) thrown;
    }
}
