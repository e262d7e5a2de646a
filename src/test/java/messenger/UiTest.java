/*
 * Exercises the messenger's own UI: painting the sign-in form in the default theme, multi-tap text
 * entry, the symbol picker, the native text box, clearing and pasting, adding, disabling and
 * removing accounts, settings applied and kept across a restart, and reaching each screen from the
 * main menu. Accounts and settings are checked in the app's fields after an exit and a new start.
 */
package messenger;

import static org.junit.Assert.*;

import org.junit.Test;

import support.Emulator;

/** The messenger's own UI: start, text input, accounts, settings, the main menu. */
public class UiTest extends GatewayCase {
    private void backToList() throws Exception {
        ui("key", -7);
        waitTop("BuddyList");
    }

    /**
     * The box text must match exactly before key -6 answers it.
     */
    private void dismiss(String text) throws Exception {
        assertTrue(text, Emulator.waitFor(() -> text.equals(ui("boxes"))));
        ui("key", -6);
    }

    @Test
    public void startShowsTheSignInFormInTheDefaultTheme() throws Exception {
        assertEquals(Boolean.TRUE, emu.get("unnamed.AppDisplay", "themeLoaded"));
        // Pixel (1,1) is expected in the focus colour and pixel (100,150) in the background colour
        // of the theme loaded at start.
        assertEquals(emu.get("unnamed.Theme", "colorFocus"), ui("paint", 1, 1));
        assertEquals(emu.get("unnamed.Theme", "colorBackground"), ui("paint", 100, 150));
    }

    @Test
    public void textInputMultiTapSymbolsNativeClearAndPaste() throws Exception {
        ui("type", "223");
        // Multi-tap: two presses of 2 give "b" and one press of 3 gives "d", so "223" becomes
        // "bd".
        assertTrue(Emulator.waitFor(() -> "bd".equals(ui("text", 0))));
        ui("key", (int) '*');
        waitTop("CharPicker");
        // One key -4 and then -5 in the picker is expected to insert a comma, giving "bd,".
        ui("key", -4);
        ui("key", -5);
        waitTop("SignInForm");
        assertEquals("bd,", ui("text", 0));
        ui("key", -5);
        assertTrue(Emulator.waitFor(() -> (Boolean) ui("nativeOk", "typed")));
        assertEquals("typed", ui("text", 0));
        ui("key", -7);
        // Key -7 on a non-empty field drops the last character, so "typed" becomes "type".
        assertEquals("type", ui("text", 0));
        ui("fill", 0, "");
        // With the field empty the same key leaves the form for the buddy list.
        ui("key", -7);
        waitTop("BuddyList");
        ui("command", "Status");
        waitTop("StatusForm");
        // The clipboard's static text is set directly, so Paste on field 1 must put " me" there,
        // leading space included.
        emu.type("unnamed.Clipboard").getField("text").set(null, " me");
        ui("focus", 1);
        ui("command", "Paste");
        assertTrue(Emulator.waitFor(() -> " me".equals(ui("text", 1))));
    }

    private void addAccount(int protocol, String login, String secret) throws Exception {
        ui("command", "Add");
        // The account form's top screen is the plain Screen class; choice 0 is the protocol, field
        // 1 the login and field 2 the secret.
        waitTop("Screen");
        ui("choose", 0, protocol);
        ui("fill", 1, login);
        ui("fill", 2, secret);
        ui("command", "OK");
        waitTop("AccountsForm");
    }

    @Test
    public void accountsAreAddedDisabledRemovedAndKeptAcrossARestart() throws Exception {
        backToList();
        ui("command", "Accounts");
        waitTop("AccountsForm");
        addAccount(0, "one@im", "pw1");
        addAccount(1, "two@other", "pw2");
        addAccount(4, "three@jab", "pw3");
        ui("focus", 1);
        // Key -5 on the second account turns it off, which is why it is kept with enabled false
        // after the restart.
        ui("key", -5);
        ui("focus", 2);
        ui("command", "Remove");
        assertTrue(Emulator.waitFor(() -> ((java.util.Vector) emu.get("shm.mobile.shmessenger.Main", "accounts")).size() == 2));
        backToList();
        exitAndRestart("Exit");
        java.util.Vector accounts = (java.util.Vector) emu.get("shm.mobile.shmessenger.Main", "accounts");
        assertEquals(2, accounts.size());
        assertEquals("one@im", Emulator.get(accounts.get(0), "name"));
        assertEquals(0x00, Emulator.get(accounts.get(0), "id"));
        assertEquals(true, Emulator.get(accounts.get(0), "enabled"));
        assertEquals("two@other", Emulator.get(accounts.get(1), "name"));
        // The id holds the protocol in its high four bits, as in UiListener: 0x11 >> 4 = 1 for
        // protocol 1, 0x00 >> 4 = 0 for protocol 0.
        assertEquals(0x11, Emulator.get(accounts.get(1), "id"));
        assertEquals("pw2", Emulator.get(accounts.get(1), "secret"));
        assertEquals(false, Emulator.get(accounts.get(1), "enabled"));
    }

    @Test
    public void settingsAreAppliedAndKeptAcrossARestart() throws Exception {
        backToList();
        ui("command", "Settings");
        waitTop("SettingsForm");
        ui("focus", 0);
        ui("key", -3);
        ui("key", -3);
        ui("focus", 1);
        ui("key", -5);
        ui("choose", 6, 2);
        ui("command", "Set");
        waitTop("BuddyList");
        assertEquals(80, emu.get("unnamed.AppDisplay", "soundVolume"));
        exitAndRestart("Exit");
        // The stored volume "8" is expected to show as 80 in AppDisplay.soundVolume both before
        // and after the restart.
        assertEquals("8", setting("sndVolume"));
        assertEquals("false", setting("vibration"));
        assertEquals("2", setting("fontSize"));
        assertEquals("0", setting("connType"));
        assertEquals(80, emu.get("unnamed.AppDisplay", "soundVolume"));
        // Option 2 of choice 6 is stored as fontSize "2" and must give a large default font after
        // the restart.
        assertEquals(javax.microedition.lcdui.Font.SIZE_LARGE,
            ((javax.microedition.lcdui.Font) emu.get("unnamed.AppDisplay", "defaultFont")).getSize());
    }

    @Test
    public void mainMenuReachesEveryScreenAndReportsMissingAccounts() throws Exception {
        backToList();
        String[] screens = { "Accounts", "AccountsForm", "Chats", "ChatTabs", "Transfers", "TransferList",
            "Status", "StatusForm", "Settings", "SettingsForm", "Upload file", "UploadChooser", "Sign in", "SignInForm" };
        // The array holds pairs of a menu command and the screen it opens, hence the step of 2.
        for (int i = 0; i < screens.length; i += 2) {
            ui("command", screens[i]);
            waitTop(screens[i + 1]);
            backToList();
        }
        for (String command : new String[] { "New IM", "Create group", "Conference", "Ignore list" }) {
            ui("command", command);
            // With no account connected each of these commands shows the same box.
            dismiss("No connected account allows this.");
        }
        ui("command", "Move contact");
        // Move contact with no contact selected asks for a selection first.
        dismiss("Select a contact in the list first.");
    }
}
