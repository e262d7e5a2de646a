/*
 * Signs in against the local gateway and checks the outcomes of sign-in: the roster on success,
 * error boxes for a wrong password, a stopped gateway or a descriptor with another key. It also
 * covers a buddy's presence and status text, chat in both directions including a message stored
 * while signed out, smileys and the refusal to write to an offline contact, a buzz, and signing
 * out by hand or by a second sign-in elsewhere.
 */
package messenger;

import static org.junit.Assert.*;

import org.junit.Test;

import support.Emulator;
import unnamed.Peer;

/** Signed in to the gateway stand-in on this machine: sign-in, presence, chat, buzz, sign-out. */
public class SessionTest extends GatewayCase {
    @Test
    public void signInShowsTheRosterOrTheGatewaysError() throws Exception {
        // A wrong password makes signIn return false and shows a box containing "Wrong"; answering
        // it leaves the sign-in form on top.
        assertEquals(false, ui("signIn", "alice", "wrong"));
        waitFor("error", () -> ((String) ui("boxes")).contains("Wrong"));
        ui("key", -6);
        assertEquals("SignInForm", ui("top"));
        signIn();
        assertEquals("BuddyList", ui("top"));
        // Rows are the account header, groups and indented contacts; row 2 is the first contact
        // and is expected to show icon 1.
        assertEquals("ICQ (alice@im)|Friends|  Bob|  Carol|Work", ui("rows"));
        assertEquals(1, ui("icon", 2));
    }

    @Test
    public void signInWithoutTheGatewayShowsAConnectionError() throws Exception {
        gateway.stop();
        assertEquals(false, ui("signIn", "alice", "alicepw"));
        waitFor("error", () -> ((String) ui("boxes")).contains("Cannot connect to the gateway"));
    }

    @Test
    public void signInToAGatewayWithAnotherKeyIsRefused() throws Exception {
        emu.dispose();
        // The key "10001" differs from the gateway's key, so the gateway refuses the session and
        // the client reports the connection as lost.
        emu = new Emulator(Emulator.messengerJad(port, "10001"), "shm.mobile.shmessenger.Main");
        emu.start();
        waitTop("SignInForm");
        assertEquals(false, ui("signIn", "alice", "alicepw"));
        waitFor("error", () -> ((String) ui("boxes")).contains("Connection to the gateway lost"));
    }

    @Test
    public void presenceAndStatusTextOfABuddy() throws Exception {
        signIn();
        // The chat is opened first so that the status text can be seen in its title.
        ui("openChat", "bob@im");
        Peer bob = bob();
        waitFor("online", () -> "Bob - online.".equals(ui("notification")));
        bob.send(0x05, 0xFF, "3", "at lunch");
        waitFor("status text", () -> ((String) ui("chat", "bob@im")).endsWith("title:Bob - at lunch"));
        // Closing the peer's HTTP connection must make the contact appear offline.
        bob.http.close();
        waitFor("offline", () -> "Bob - offline.".equals(ui("notification")));
    }

    @Test
    public void chatBothWaysWithSmileysAndTheOfflineRules() throws Exception {
        Peer bob = bob();
        bob.send(0x10, 0, "alice@im", "while you were away");
        // The message is sent before signing in, so it is stored by the gateway and must appear
        // with a date and time in parentheses.
        bob.await(0x93, "alice@im");
        signIn();
        waitFor("stored message with its time", () -> ((String) ui("chat", "bob@im")).matches("(?s).*\\(\\d{4}-\\d\\d-\\d\\d \\d\\d:\\d\\d\\) Bob:while you were away.*"));
        bob.send(0x10, 0, "alice@im", "hi :)");
        // The ":)" in the text is expected to be turned into "[img]" in the transcript.
        waitFor("live message", () -> ((String) ui("chat", "bob@im")).contains("hi [img]"));
        waitFor("notification", () -> "New message from Bob.".equals(ui("notification")));
        ui("openChat", "bob@im");
        ui("say", "");
        ui("say", "hello");
        // An empty message is said first, yet the first frame the peer gets must carry "hello".
        assertEquals("hello", bob.await(0x90, "alice@im")[1]);
        bob.http.close();
        waitFor("offline", () -> "Bob - offline.".equals(ui("notification")));
        ((int[]) emu.get("shm.mobile.shmessenger.Main", "accountFlags"))[0] &= ~2;
        ui("say", "are you there?");
        waitFor("refused", () -> "The contact is offline; the message was not sent.".equals(ui("boxes")));
        assertFalse(((String) ui("chat", "bob@im")).contains("are you there"));
    }

    @Test
    public void buzzShowsALineAndANotification() throws Exception {
        signIn();
        Peer bob = bob();
        bob.send(0x11, 0, "alice@im");
        waitFor("buzz line", () -> ((String) ui("chat", "bob@im")).contains("BUZZ!"));
        waitFor("buzz notification", () -> "Bob buzzed you!".equals(ui("notification")));
    }

    @Test
    public void disconnectAndBeingSignedInElsewhere() throws Exception {
        signIn();
        ui("command", "Disconnect");
        waitFor("signed out", () -> "SignInForm".equals(ui("top")));
        assertNull(emu.get("shm.mobile.shmessenger.Main", "connection"));
        signIn();
        // A second sign-in under the same login ends this session: the sign-in form returns with a
        // box and the connection is null.
        new Peer(port, "alice", "alicepw");
        waitFor("killed", () -> "SignInForm".equals(ui("top")) && ((String) ui("boxes")).length() > 0);
        assertNull(emu.get("shm.mobile.shmessenger.Main", "connection"));
    }
}
