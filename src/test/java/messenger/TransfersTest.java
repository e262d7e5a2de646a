/*
 * Covers file transfers: a file picked in a chat is uploaded and announced to the buddy with a
 * download URL, a file uploaded or a photo taken without a buddy is stored by the gateway, a theme
 * pushed by the gateway is applied, stored, kept across a restart and removed, a theme is loaded
 * from a file URL, and language packs are downloaded and used from the next start. Test files go
 * into the emulator's file system under the user's home folder.
 */
package messenger;

import static org.junit.Assert.*;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.URL;

import org.junit.Test;

import support.Emulator;
import unnamed.Peer;

/** Files to a buddy and to the gateway, photos, themes and language packs. */
public class TransfersTest extends GatewayCase {
    /**
     * Parent folders are created first, so a file can be placed in a folder that does not exist
     * yet.
     */
    static File write(File file, byte[] data) throws Exception {
        file.getParentFile().mkdirs();
        FileOutputStream out = new FileOutputStream(file);
        out.write(data);
        out.close();
        return file;
    }

    /**
     * Reads one byte at a time until -1; the stream is left open for the caller.
     */
    static byte[] read(InputStream in) throws Exception {
        java.io.ByteArrayOutputStream out = new java.io.ByteArrayOutputStream();
        for (int b; (b = in.read()) != -1;)
            out.write(b);
        return out.toByteArray();
    }

    /** Picks the file in the folder the chooser lists. **/
    void choose(String file) throws Exception {
        // A first row of ".." means a folder's contents are listed; the file is then picked by its
        // position among the rows, which are joined by "|".
        waitFor(file, () -> ((String) ui("rows")).startsWith("..|"));
        ui("select", java.util.Arrays.asList(((String) ui("rows")).split("\\|")).indexOf(file));
        ui("key", -5);
    }

    @Test
    public void aFileChosenInAChatIsUploadedAndAnnounced() throws Exception {
        // Random bytes with seed 1 give the same 5000 bytes in each run, so the download can be
        // compared byte for byte.
        byte[] data = new byte[5000];
        new java.util.Random(1).nextBytes(data);
        write(new File(System.getProperty("user.home"), ".microemulator/filesystem/c/photo one.bin"), data);
        signIn();
        Peer bob = bob();
        ui("openChat", "bob@im");
        ui("command", "Send file");
        waitTop("FileSendForm");
        waitFor("roots", () -> "c/".equals(ui("rows")));
        ui("key", -5);
        choose("photo one.bin");
        String[] announce = bob.await(0x90, "alice@im");
        // The space in the name becomes an underscore, and 5000 bytes are expected as "4 KB", that
        // is 5000 / 1024 = 4 with the fraction dropped.
        assertTrue(announce[1], announce[1].endsWith("/photo_one.bin (4 KB)"));
        // The URL is the text before the first space of the announcement.
        String url = announce[1].substring(0, announce[1].indexOf(' '));
        assertArrayEquals(data, read(new URL(url).openStream()));
        waitFor("own line", () -> ((String) ui("chat", "bob@im")).contains(announce[1]));
        // A file URL that does not exist must be answered with an error box naming it.
        ui("sendFile", "file:///c/missing.bin");
        waitBox("Cannot read file:///c/missing.bin.");
    }

    @Test
    public void uploadsAndPhotosWithoutABuddyAreStoredByTheGateway() throws Exception {
        write(new File(System.getProperty("user.home"), ".microemulator/filesystem/c/notes.txt"), "notes".getBytes());
        signIn();
        ui("command", "Upload file");
        waitTop("UploadChooser");
        waitFor("roots", () -> "c/".equals(ui("rows")));
        ui("key", -5);
        choose("notes.txt");
        waitBox("File stored: notes.txt");
        ui("key", -6);
        // With no buddy the photo is stored by the gateway and its name is shown in a box; with an
        // open chat it is announced to the buddy.
        ui("photo", (Object) null);
        waitBox(".jpg");
        Peer bob = bob();
        ui("openChat", "bob@im");
        ui("photo", "bob@im");
        assertTrue(bob.await(0x90, "alice@im")[1].contains(".jpg ("));
    }

    Object background() throws Exception {
        return emu.get("unnamed.Theme", "colorBackground");
    }

    @Test
    public void themesArePushedStoredRestoredAndLoadedFromAUrl() throws Exception {
        byte[] theme = read(new java.io.FileInputStream("src/main/resources/shm/mobile/shgui/themes/default.shtheme"));
        // The three bytes at offsets 9 to 11 are expected to become the background colour 0x123456
        // once the theme is applied.
        theme[9] = 0x12;
        theme[10] = 0x34;
        theme[11] = 0x56;
        File pushed = write(new File("target/pushed.shtheme"), theme);
        signIn();
        gateway.theme("alice", pushed.getAbsolutePath());
        waitFor("applied", () -> Integer.valueOf(0x123456).equals(background()));
        int size = theme.length;
        // storedTheme(1) is expected to return the stored theme's size once the pushed theme is
        // stored.
        waitFor("stored", () -> Integer.valueOf(size).equals(ui("storedTheme", 1)));
        exitAndRestart("Exit");
        assertEquals(0x123456, background());
        // After storedTheme(0) and a restart the background is back to 0xFFFFFF and storedTheme(1)
        // returns -1, so the stored theme is gone.
        ui("storedTheme", 0);
        exitAndRestart("Exit");
        assertEquals(0xFFFFFF, background());
        assertEquals(-1, ui("storedTheme", 1));
        // Changing only the last colour byte gives 0x123478, a colour that shows the theme came
        // from the file URL and not from storage.
        theme[11] = 0x78;
        write(new File(System.getProperty("user.home"), ".microemulator/filesystem/c/blue.shtheme"), theme);
        ui("loadTheme", "file:///c/blue.shtheme");
        waitFor("loaded", () -> Integer.valueOf(0x123478).equals(background()));
        assertEquals("file:///c/blue.shtheme", emu.type("unnamed.Theme").getMethod("getThemeName").invoke(null));
    }

    @Test
    public void languagePackIsDownloadedAndUsedAtTheNextStart() throws Exception {
        java.io.ByteArrayOutputStream pack = new java.io.ByteArrayOutputStream();
        // The pack is the English one with a version entry and a German exit label appended,
        // stored in the gateway's folder for version 1.0.0.
        pack.write(read(new java.io.FileInputStream("src/main/resources/res/l10n/labels_EN.pak")));
        java.io.DataOutputStream out = new java.io.DataOutputStream(pack);
        out.writeUTF("version");
        out.writeUTF("1.0.0");
        out.writeUTF("mainCmdExit");
        out.writeUTF("Beenden");
        write(new File("target/langPacks/v1.0.0/labels_DE.pak"), pack.toByteArray());
        System.setProperty("http.proxyHost", "127.0.0.1");
        // The proxy settings send the app's HTTP requests for the pack to the gateway's port.
        System.setProperty("http.proxyPort", String.valueOf(port));
        try {
            ui("key", -7);
            ui("command", "Settings");
            waitTop("SettingsForm");
            // Option 1 of choice 9 is stored as "DE", option 2 below is not served and option 3 is
            // stored as "ES", matching positions 1, 2 and 3 of languageCodes.
            ui("choose", 9, 1);
            ui("command", "Set");
            waitFor("downloaded", () -> "DE".equals(setting("language")));
            exitAndRestart("Exit");
            // The second restart exits through "Beenden", so the downloaded label is in use only
            // from the next start.
            exitAndRestart("Beenden");
            ui("key", -7);
            ui("command", "Settings");
            waitTop("SettingsForm");
            ui("choose", 9, 2);
            ui("command", "Set");
            waitBox("The language pack could not be downloaded.");
            ui("key", -6);
            // a server that sends the pack without a length, up to the end of the connection
            java.net.ServerSocket plain = new java.net.ServerSocket(0, 1, java.net.InetAddress.getByName("127.0.0.1"));
            // The proxy now points at a one-shot server that reads the request once, answers
            // without Content-Length and closes the socket after the pack, so the download ends at
            // end of stream.
            System.setProperty("http.proxyPort", String.valueOf(plain.getLocalPort()));
            new Thread(() -> {
                try (java.net.Socket s = plain.accept()) {
                    s.getInputStream().read(new byte[4096]);
                    s.getOutputStream().write("HTTP/1.0 200 OK\r\n\r\n".getBytes());
                    s.getOutputStream().write(pack.toByteArray());
                } catch (Exception e) {
                }
            }).start();
            ui("command", "Settings");
            waitTop("SettingsForm");
            ui("choose", 9, 3);
            ui("command", "Set");
            waitFor("downloaded without a length", () -> "ES".equals(setting("language")));
            plain.close();
        } finally {
            System.clearProperty("http.proxyHost");
        }
    }
}
