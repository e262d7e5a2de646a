/*
 * Base for the messenger tests: before each test it starts the gateway on a free port with its
 * configuration and language-pack folder, starts the messenger in the emulator with a descriptor
 * built for that port and key, and waits for the sign-in form. After each test the emulator is
 * disposed and the gateway stopped. The helpers call the in-emulator driver by method name and
 * poll conditions until they hold or the wait fails.
 */
package messenger;

import static org.junit.Assert.*;

import java.io.File;

import org.junit.After;
import org.junit.Before;

import gateway.Gateway;
import support.Emulator;
import unnamed.Peer;

/** The messenger in the emulator with the gateway stand-in on this machine, and its helpers. */
public abstract class GatewayCase {
    Gateway gateway;
    int port;
    Emulator emu;

    @Before
    public void start() throws Exception {
        gateway = new Gateway(new File("stubs/gateway/gateway.txt"), new File("target/langPacks"));
        // Port 0 lets the gateway pick a port; the one returned goes into the descriptor and into
        // every peer.
        port = gateway.start(0);
        emu = new Emulator(Emulator.messengerJad(port, Emulator.gatewayKey()), "shm.mobile.shmessenger.Main", "--impl", "org.microemu.cldc.file.FileSystem");
        emu.start();
        assertTrue(Emulator.waitFor(() -> "SignInForm".equals(ui("top"))));
    }

    @After
    public void stop() {
        emu.dispose();
        gateway.stop();
    }

    Object ui(String method, Object... args) throws Exception {
        return emu.call("unnamed.Driver", method, args);
    }

    void waitFor(String what, Emulator.Condition c) throws Exception {
        assertTrue(what, Emulator.waitFor(c));
    }

    /** Signs in as alice, with her account on protocol 0 added the first time. **/
    void signIn() throws Exception {
        // The account is added only while the list is empty, so signing in again on the same
        // record stores does not add it twice.
        if (((java.util.Vector) emu.get("shm.mobile.shmessenger.Main", "accounts")).isEmpty())
            ui("addAccount", 0, "alice@im", "alice-secret");
        assertEquals(true, ui("signIn", "alice", "alicepw"));
        waitFor("roster", () -> ((String) ui("rows")).contains("  Bob"));
    }

    Peer bob() throws Exception {
        return new Peer(port, "bob", "bobpw").account("bob@im", "bob-secret");
    }

    void waitBox(String text) throws Exception {
        waitFor(text, () -> ((String) ui("boxes")).contains(text));
    }

    void waitTop(String screen) throws Exception {
        // The failure message holds the top screen at the start of the wait, since it is built
        // before waiting.
        waitFor(screen + ", not " + ui("top"), () -> screen.equals(ui("top")));
    }

    /** Exits through the main menu and starts the messenger again on the same record stores. **/
    void exitAndRestart(String exit) throws Exception {
        // Exit lives on the buddy list's menu, so from the sign-in form the test goes back to the
        // list first.
        if ("SignInForm".equals(ui("top"))) {
            ui("command", "Back");
            waitTop("BuddyList");
        }
        ui("command", exit);
        waitFor("confirmed", () -> ((String) ui("boxes")).length() > 0);
        ui("key", -6);
        // The old midlet must be gone from the emulator before a new one starts, otherwise start
        // could run beside it.
        waitFor("exited", () -> org.microemu.MIDletBridge.getCurrentMIDlet() != emu.midlet);
        emu.start();
        waitTop("SignInForm");
    }

    Object setting(String key) throws Exception {
        return ((java.util.Hashtable) emu.get("shm.mobile.shmessenger.Main", "settings")).get(key);
    }
}
