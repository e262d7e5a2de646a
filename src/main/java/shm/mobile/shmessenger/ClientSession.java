/*
 * Talks to a gateway through a MessageConnection. UI actions are packed as NUL-separated UTF-8
 * fields and sent with a type byte and a service id; frames coming back through onData are split
 * and routed to Main. login and connectAccount block: request sends a frame and waits on the
 * replies table until onData stores the matching reply, the link drops or 30 seconds pass. state
 * is 0 closed, 1 logging in, 2 online; close and onDisconnect reset it and wake waiters. sendFile
 * uploads over its own stream.
 */
package shm.mobile.shmessenger;

import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.InputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.util.Hashtable;
import java.util.Vector;

import javax.microedition.io.StreamConnection;
import javax.microedition.lcdui.Image;

import unnamed.HttpSession;
import unnamed.MessageConnection;
import unnamed.ProgressBar;
import unnamed.ResponseListener;

// Gateway session: UI requests go out as inner packets, packets from the gateway become Main callbacks
public final class ClientSession implements ResponseListener
{
    /**
     * How long request waits for a reply, in milliseconds.
     */
    private static final long TIMEOUT = 30000;

    private final int connType;
    private MessageConnection transport;
    private int state; // 0 - closed, 1 - logging in, 2 - online
    /**
     * True during login, so a dropped link then shows up as login's return value rather than
     * through disconnectWithError.
     */
    private boolean loggingIn;
    // Replies awaited by login and connectAccount, keyed by message code << 8 | serviceId
    private final Hashtable replies = new Hashtable();

    public ClientSession(int connType)
    {
        this.connType = connType;
    }

    /**
     * Returns null on success or an error text; anything signIn throws becomes an error text. On
     * error, close drops the transport and sets state to 0. loggingIn stays true through close, so
     * an onDisconnect during it does not call disconnectWithError.
     */
    public final String login(String user, String pass)
    {
        loggingIn = true;
        String error;
        try
        {
            error = signIn(user, pass);
        }
        catch (Throwable t)
        {
            t.printStackTrace();
            error = "Login failed: " + t;
        }
        if (error != null)
            close();
        loggingIn = false;
        return error;
    }

    /**
     * Only connection type 0 is accepted and a Gateway-Host property is required; state becomes 1
     * before the connect attempt.
     */
    private String signIn(String user, String pass) throws IOException
    {
        String host = Main.instance.getAppProperty("Gateway-Host");
        if (connType != 0)
            return "Connection type " + connType + " is not supported.";
        if (host == null)
            return "Gateway-Host is not set.";
        state = 1;
        transport = new HttpSession();
        // The transport gets Gateway-Key before connect, and this object is passed as the listener
        // for incoming data and disconnects.
        transport.setServerKey(Main.instance.getAppProperty("Gateway-Key"));
        try
        {
            transport.connect(host, 0, this, user, 0);
        }
        catch (Throwable t)
        {
            return "Cannot connect to the gateway at " + host + ".";
        }
        // Login is type 0x01 on service 0xFF and waits for 0x81; a first field of "0" means
        // success, and any other status carries the error text in the second field.
        String[] reply = request(0x01, 0xFF, new String[] {user, pass, Main.appVersion, Main.deviceId}, 0x81);
        if (reply == null)
            return failure();
        if (!reply[0].equals("0"))
            return reply[1];
        // The remaining fields fill Main.accountFlags in order until either runs out; the reply
        // {"0","5","7"} with four flags sets flags 0 and 1 to 5 and 7 and leaves the rest.
        for (int i = 0; i < Main.accountFlags.length && i + 1 < reply.length; i++)
            Main.accountFlags[i] = Integer.parseInt(reply[i + 1]);
        state = 2;
        return null;
    }

    /**
     * Connects one account with type 0x03 and waits for 0x83 on that account id. Returns null or
     * an error text, and catches every throw.
     */
    public final String connectAccount(int accountId, String login, String secret, boolean flag)
    {
        try
        {
            String[] reply = request(0x03, accountId, new String[] {login, secret, flag ? "1" : "0"}, 0x83);
            if (reply == null)
                return failure();
            if (!reply[0].equals("0"))
                return reply[1];
            // Cleared and then refilled, so the ignore list matches the reply exactly; a reply of
            // only "0" empties it.
            Vector ignored = Main.findAccount(accountId).ignoreList;
            ignored.removeAllElements();
            for (int i = 1; i < reply.length; i++)
                ignored.addElement(reply[i]);
            return null;
        }
        catch (Throwable t)
        {
            t.printStackTrace();
            return "Account connection failed: " + t;
        }
    }

    /**
     * This and the sending methods below pack their fields and send them without waiting for a
     * reply; with no transport they do nothing.
     */
    public final void requestAvatar(int accountId, String user, int width, int height)
    {
        send(0x20, accountId, new String[] {user, String.valueOf(width), String.valueOf(height)});
    }

    public final void syncBuddy(int accountId, String user)
    {
        send(0x21, accountId, new String[] {user});
    }

    public final void closeAccount(int accountId)
    {
        send(0x04, accountId, new String[0]);
    }

    /**
     * transport is cleared before closing, so send and request see null from then on. disconnected
     * then sets state 0 and wakes any waiting request.
     */
    public final void close()
    {
        MessageConnection t = transport;
        transport = null;
        if (t != null)
            t.close();
        disconnected();
    }

    public final int getConnType()
    {
        return connType;
    }

    public final int getState()
    {
        return state;
    }

    /**
     * Sends a 0x50 header with the name and size, then 0x3F packets of up to 4096 bytes while the
     * bar shows the running total. It then reads packets until the file URL arrives and returns
     * its first field. Any exception is rethrown unchecked.
     */
    public final String sendFile(ProgressBar bar, String fileName, InputStream data, int size)
    {
        StreamConnection stream = null;
        try
        {
            if (transport == null)
                throw new IOException("Not connected.");
            stream = transport.openStream();
            OutputStream out = stream.openOutputStream();
            byte[] chunk = pack(new String[] {fileName, String.valueOf(size)});
            MessageConnection.writePacket(out, 0x50, 0xFF, chunk, 0, chunk.length);
            chunk = new byte[4096];
            int sent = 0;
            // Stops at the first read that returns 0 or -1; the announced size is not compared
            // with the bytes sent.
            for (int n; (n = data.read(chunk)) > 0; )
            {
                MessageConnection.writePacket(out, 0x3F, 0xFF, chunk, 0, n);
                bar.setValue(sent += n);
            }
            // The reply holds one FILE_URL packet
            DataInputStream in = new DataInputStream(stream.openInputStream());
            // Each packet is a type byte, a 4-byte length and a body, and packets of other kinds
            // are skipped. split skips the first two body bytes, as it does for onData frames.
            while (true)
            {
                int type = in.read();
                byte[] body = new byte[in.readInt()];
                in.readFully(body);
                if (type == 0x00 && body.length > 1 && (body[0] & 255) == 0xD0)
                    return split(body, body.length)[0];
            }
        }
        catch (Throwable t)
        {
            throw sneakyThrow(t);
        }
        finally
        {
            try
            {
                // Failures on close are ignored so that the first exception, if any, is what
                // propagates.
                stream.close();
            }
            catch (Exception e)
            {
            }
        }
    }

    public final void announceFile(int accountId, String user, String text)
    {
        send(0x12, accountId, new String[] {user, text});
    }

    public final void fileTransferred(String fileName) throws IOException
    {
        send(0x14, 0xFF, new String[] {fileName});
    }

    public final void addToIgnoreList(int accountId, String user)
    {
        send(0x30, accountId, new String[] {user});
    }

    public final void removeFromIgnoreList(int accountId, String user)
    {
        send(0x31, accountId, new String[] {user});
    }

    public final void moveBuddy(int accountId, String user, String fromGroup, String toGroup)
    {
        send(0x32, accountId, new String[] {user, fromGroup, toGroup});
    }

    public final void addGroup(int accountId, String groupName)
    {
        send(0x33, accountId, new String[] {groupName});
    }

    /**
     * Sent on service 0xFF, like the other requests that apply to the whole session.
     */
    public final void setStatus(int status, String text)
    {
        send(0x05, 0xFF, new String[] {String.valueOf(status), text});
    }

    public final void sendMessage(int accountId, String user, String text)
    {
        send(0x10, accountId, new String[] {user, text});
    }

    public final void sendMessage(String text)
    {
        send(0x13, 0xFF, new String[] {text});
    }

    public final void sendBuzz(int accountId, String user)
    {
        send(0x11, accountId, new String[] {user});
    }

    public final void sendConferenceMessage(int accountId, String conf, String text)
    {
        send(0x41, accountId, new String[] {conf, text});
    }

    // Inviting one's own login joins the conference
    public final void inviteToConference(int accountId, String conf, String user)
    {
        send(0x40, accountId, new String[] {conf, user});
    }

    public final void closeChat(int accountId, String conf)
    {
        send(0x42, accountId, new String[] {conf});
    }

    /**
     * Each frame is a type byte, an account byte and a body. Theme (0xE0) and avatar (0xA0) frames
     * carry binary data and are handled before any text splitting. Other frames become string
     * fields for the matching Main callback. A missing field or a bad number is printed and the
     * frame is dropped.
     */
    public final void onData(byte[] data, int length)
    {
        try
        {
            // Shorter frames lack the two header bytes.
            if (length < 2)
                return;
            int type = data[0] & 255;
            int acct = data[1] & 255;
            Main main = Main.instance;
            if (type == 0xE0)
            {
                Main.saveTheme(data, 2, length - 2);
                return;
            }
            if (type == 0xA0)
            {
                // The PNG follows the first NUL
                int end = 2;
                // For example, two header bytes, then "bob", NUL and a PNG: end stops at 5, the
                // name is bytes 2 to 4, and the image is length-6 bytes starting at 6.
                while (end < length && data[end] != 0)
                    end++;
                main.setAvatar(acct, split(data, end)[0], Image.createImage(data, end + 1, length - end - 1));
                return;
            }
            String[] f = split(data, length);
            switch (type)
            {
            case 0x81:
            case 0x83:
                synchronized (replies)
                {
                    // Stored under type << 8 | account, the same key request waits on; every
                    // waiter wakes and checks only its own key.
                    replies.put(new Integer(type << 8 | acct), f);
                    replies.notifyAll();
                }
                break;
            case 0x84:
                main.logoutAccount(acct);
                break;
            case 0x85:
                Main.ui.buddyList.ensureGroupIndex(acct, f[0]);
                main.updateContacts(acct, f[0], f);
                break;
            case 0x86:
                main.addContactEntry(acct, f[0], f[1], Integer.parseInt(f[2]), f[3]);
                break;
            case 0x87:
                main.deleteContact(acct, f[0]);
                break;
            case 0x88:
                main.setContactStatus(acct, f[0], Integer.parseInt(f[1]));
                break;
            case 0x89:
                main.setContactText(acct, f[0], f[1]);
                break;
            case 0x8A:
                main.setContactTitle(acct, f[0], f[1]);
                break;
            case 0x90:
                main.receiveMessage(acct, f[0], f[1], Long.parseLong(f[2]));
                break;
            case 0x91:
                main.receiveAlert(acct, f[0]);
                break;
            case 0x92:
                main.queueMessage(acct, f[0], f[1], f[2]);
                break;
            case 0x93:
                main.showNotice(acct, f[0], f[1]);
                break;
            case 0x94:
                Main.showMessage(f[0]);
                break;
            case 0xA1:
                main.onAvatarChanged(acct, f[0]);
                break;
            case 0xC0:
                main.queueConferenceMessage(acct, f[0], f[1], f[2]);
                break;
            case 0xC1:
                main.updateConferenceMember(acct, f[0], f[1], Integer.parseInt(f[2]));
                break;
            case 0xC2:
                main.receiveConferenceMessage(acct, f[0], f[1], f[2]);
                break;
            }
        }
        catch (Throwable t)
        {
            t.printStackTrace();
        }
    }

    public final void onDisconnect()
    {
        // Runs first so that any blocked request returns; outside login, Main is then told the
        // link was lost.
        disconnected();
        if (!loggingIn)
            Main.instance.disconnectWithError("Connection to the gateway lost.");
    }

    private void disconnected()
    {
        state = 0;
        synchronized (replies)
        {
            replies.notifyAll();
        }
    }

    private String failure()
    {
        // State 0 means the link dropped during the wait; otherwise the 30 seconds ran out.
        return state == 0 ? "Connection to the gateway lost." : "The gateway did not answer.";
    }

    // Sends an encrypted request and waits for its reply; null on timeout or disconnect
    private String[] request(int type, int serviceId, String[] fields, int replyType) throws IOException
    {
        // transport is read once, so a concurrent close cannot null it between the check and the
        // use.
        MessageConnection t = transport;
        if (t == null)
            return null;
        Integer key = new Integer(replyType << 8 | serviceId);
        // An older reply under the same key is discarded before sending, so it cannot be taken as
        // the answer to this request.
        replies.remove(key);
        t.sendFrame(type, serviceId, pack(fields));
        // The deadline is fixed once and each wait uses only the time left, so wakeups for other
        // keys do not extend it; interrupts are ignored and the loop checks again.
        long end = System.currentTimeMillis() + TIMEOUT, left;
        synchronized (replies)
        {
            while (replies.get(key) == null && state != 0 && (left = end - System.currentTimeMillis()) > 0)
                try
                {
                    replies.wait(left);
                }
                catch (InterruptedException e)
                {
                }
            // Removes and returns the reply, or null when none arrived.
            return (String[])replies.remove(key);
        }
    }

    private void send(int type, int serviceId, String[] fields)
    {
        MessageConnection t = transport;
        if (t == null)
            return;
        try
        {
            t.sendMessage(type, serviceId, pack(fields));
        }
        catch (Exception e)
        {
            // Send failures are printed and not reported to the caller.
            e.printStackTrace();
        }
    }

    // UTF-8 fields separated by NUL
    private static byte[] pack(String[] fields) throws IOException
    {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        for (int i = 0; i < fields.length; i++)
        {
            if (i > 0)
                out.write(0);
            if (fields[i] != null)
                out.write(fields[i].getBytes("UTF-8"));
        }
        return out.toByteArray();
    }

    /**
     * Cuts from index 2 up to length at each NUL, with the end acting as a final separator, so n
     * NULs give n+1 fields. A header followed by "a", NUL, "b" gives {"a","b"}, and a frame with
     * no body gives one empty field.
     */
    private static String[] split(byte[] data, int length) throws IOException
    {
        Vector fields = new Vector();
        int start = 2;
        for (int i = 2; i <= length; i++)
            if (i == length || data[i] == 0)
            {
                fields.addElement(new String(data, start, i - start, "UTF-8"));
                start = i + 1;
            }
        String[] result = new String[fields.size()];
        fields.copyInto(result);
        return result;
    }

    /**
     * Throws any Throwable, checked ones included, without declaring it; the return type only lets
     * callers write throw sneakyThrow(t).
     */
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T
    {
        throw (T)thrown;
    }
}
