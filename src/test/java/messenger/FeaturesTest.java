/*
 * Drives the messenger through the in-emulator driver while scripted peers exchange numbered
 * frames with the local gateway. The tests cover status and custom text, opening a chat by a typed
 * id, conferences, invitations and requests, the ignore list, groups, avatars and an account
 * signed off by the server. Each test signs in first; peers send and await frames, and the UI side
 * is checked by polling rows, dialog texts, notifications and chat transcripts.
 */
package messenger;

import static org.junit.Assert.*;

import org.junit.Test;

import support.Emulator;
import unnamed.Peer;

/** Status, new IM, conferences, requests, the ignore list, groups, avatars, being signed off. */
public class FeaturesTest extends GatewayCase {
    /**
     * The tests expect an empty string for a chat that was never opened, and a trailing "title:"
     * part naming the chat for one that is open.
     */
    String chat(String name) throws Exception {
        return (String) ui("chat", name);
    }

    @Test
    public void statusAndCustomTextReachTheOtherUser() throws Exception {
        signIn();
        Peer bob = bob();
        ui("command", "Status");
        waitTop("StatusForm");
        ui("choose", 0, 2);
        ui("fill", 1, "out for lunch");
        ui("command", "Set");
        // Option 2 chosen in the status form is expected to reach the peer as "3", followed by a
        // second frame with the custom text.
        bob.await(0x88, "alice@im", "3");
        bob.await(0x89, "alice@im", "out for lunch");
        // The custom text must also be kept in the settings table under customStatus.
        waitFor("kept", () -> "out for lunch".equals(setting("customStatus")));
    }

    @Test
    public void newImOpensAChatWithATypedIdOnly() throws Exception {
        signIn();
        ui("command", "New IM");
        waitTop("AddBuddyScreen");
        // Opening with the id field left empty must return to the buddy list without a conference
        // and without content for the id.
        ui("command", "Open");
        waitTop("BuddyList");
        assertNull(ui("conference"));
        assertEquals("", chat("dave@im"));
        ui("command", "New IM");
        waitTop("AddBuddyScreen");
        ui("fill", 0, "dave@im");
        ui("command", "Open");
        waitTop("ChatScreen");
        assertTrue(chat("dave@im").endsWith("title:dave@im"));
    }

    @Test
    public void conferenceInviteJoinTalkParticipantsAndLeave() throws Exception {
        signIn();
        Peer bob = bob();
        ui("command", "Conference");
        waitTop("BaseList");
        // A key press on the list opens a new conference chat; its id is read back because every
        // conference frame below carries it.
        ui("key", -5);
        waitTop("ChatScreen");
        String conf = (String) ui("conference");
        ui("command", "Invite");
        waitTop("BaseList");
        assertEquals("Bob|Carol", ui("rows"));
        ui("key", -5);
        // Choosing the contact asks for confirmation in a box; after key -6 the peer must receive
        // the invitation with the conference id and the inviter.
        waitBox("Bob");
        ui("key", -6);
        bob.await(0xC0, conf, "alice@im");
        // The peer joining and then writing must show up as a join line and as a "name:text" line
        // in the conference transcript.
        bob.send(0x40, 0, conf, "bob@im");
        waitFor("join line", () -> chat(conf).contains("Bob joined"));
        bob.send(0x41, 0, conf, "hi all");
        waitFor("message", () -> chat(conf).contains("Bob:hi all"));
        ui("say", "welcome");
        bob.await(0xC2, conf, "alice@im", "welcome");
        ui("command", "Show participants");
        waitTop("ParticipantList");
        // The participant list holds only the peer, and activating that row opens the one-to-one
        // chat with them.
        assertEquals("Bob", ui("rows"));
        ui("key", -5);
        waitFor("chat", () -> chat("bob@im").endsWith("title:Bob"));
        ui("key", -7);
        ui("command", "Leave conference");
        // Leaving is expected to reach the peer as a frame ending in "1", while accepting an
        // invitation below sends "0".
        bob.await(0xC1, conf, "alice@im", "1");
    }

    @Test
    public void invitationsAndRequestsAreAskedInDialogs() throws Exception {
        signIn();
        Peer bob = bob();
        bob.send(0x40, 0, "bobs", "alice@im");
        waitBox("Bob: invites you to a conference. Join?");
        ui("key", -6);
        bob.await(0xC1, "bobs", "alice@im", "0");
        // Either a join line in the conference transcript or the chat screen on top counts as
        // having joined.
        waitFor("conference chat", () -> chat("bobs").contains("Alice joined") || "ChatScreen".equals(ui("top")));
        // A request from the gateway with its text is shown in a box; accepting it opens the chat
        // with the peer.
        gateway.request(0, "alice@im", "bob@im", "talk to me");
        waitBox("talk to me");
        ui("key", -6);
        waitFor("chat", () -> chat("bob@im").endsWith("title:Bob"));
    }

    @Test
    public void ignoreListStopsMessagesUntilRemoved() throws Exception {
        signIn();
        // A third peer outside the roster writes first, so the message must arrive before the
        // ignore is set.
        Peer dave = new Peer(port, "dave", "davepw").account("dave@im", "dave-secret");
        dave.send(0x10, 0, "alice@im", "spam");
        waitFor("message", () -> chat("dave@im").contains("spam"));
        ui("activate", "dave@im");
        ui("command", "Ignore");
        waitBox("dave@im");
        ui("key", -6);
        Thread.sleep(3000); // the next poll takes the ignore to the gateway
        // Sent while ignored; the check near the end that the chat lacks it shows the ignore held.
        dave.send(0x10, 0, "alice@im", "more spam");
        ui("key", -7);
        ui("command", "Ignore list");
        waitTop("BaseList");
        ui("key", -5);
        waitTop("IgnoreListForm");
        assertEquals("dave@im", ui("rows"));
        ui("command", "Add");
        // The Add prompt is the native text box, filled with a second id once it is open.
        waitFor("prompt", () -> (Boolean) ui("nativeOk", "eve@im"));
        waitFor("added", () -> "dave@im|eve@im".equals(ui("rows")));
        ui("select", 0);
        ui("command", "Remove");
        waitBox("dave@im");
        ui("key", -6);
        waitFor("removed", () -> "eve@im".equals(ui("rows")));
        assertFalse(chat("dave@im").contains("more spam"));
        // The same wait as before, so the removal reaches the gateway before the next message is
        // sent.
        Thread.sleep(3000);
        dave.send(0x10, 0, "alice@im", "hello again");
        waitFor("delivered", () -> chat("dave@im").contains("hello again"));
    }

    @Test
    public void groupsAreMovedAndCreatedAndKeptByTheGateway() throws Exception {
        signIn();
        // Rows 0 and 1 are the account and group headers, so row 2 is the first contact listed
        // under Friends.
        ui("select", 2);
        ui("command", "Move contact");
        waitTop("MoveBuddyScreen");
        ui("choose", 1, 1);
        ui("command", "Move");
        waitFor("moved", () -> ((String) ui("rows")).endsWith("|Work|  Bob"));
        ui("command", "Create group");
        waitTop("CreateGroupForm");
        ui("fill", 1, "Family");
        ui("command", "Create");
        waitFor("created", () -> ((String) ui("rows")).endsWith("|Family"));
        ui("command", "Disconnect");
        waitTop("SignInForm");
        assertEquals(true, ui("signIn", "alice", "alicepw"));
        // After disconnecting and signing in again the gateway must return the moved contact under
        // Work and the new group last.
        waitFor("kept", () -> "ICQ (alice@im)|Friends|  Carol|Work|  Bob|Family".equals(ui("rows")));
    }

    @Test
    public void avatarsShowHideAndAreFetchedAgainWhenChanged() throws Exception {
        signIn();
        // The icon of row 2 is expected to turn -1 once the contact's small avatar arrives.
        waitFor("small avatar", () -> (Integer) ui("icon", 2) == -1);
        ui("openChat", "bob@im");
        ui("command", "Show avatar");
        waitFor("large avatar", () -> ((String) ui("avatar", "bob@im")).startsWith("64#"));
        String first = (String) ui("avatar", "bob@im");
        gateway.avatarChanged(0, "bob@im");
        // After the gateway reports a changed avatar the large one must be fetched again and
        // differ from the first.
        waitFor("fetched again", () -> ((String) ui("avatar", "bob@im")).startsWith("64#") && !first.equals(ui("avatar", "bob@im")));
        ui("command", "Hide avatar");
        waitFor("hidden", () -> "none".equals(ui("avatar", "bob@im")));
    }

    @Test
    public void anAccountSignedOffByTheServerIsNoLongerConnected() throws Exception {
        signIn();
        gateway.kick(0, "alice@im");
        waitBox("Account alice@im was signed off");
        waitFor("removed", () -> "".equals(ui("rows")));
        // Being signed off by the server shows a box, empties the rows and leaves the first
        // account not connected.
        assertEquals(false, Emulator.get(((java.util.Vector) emu.get("shm.mobile.shmessenger.Main", "accounts")).get(0), "connected"));
    }
}
