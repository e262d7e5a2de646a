package unnamed;

import java.util.Vector;

/**
 * A second client for the tests: a gateway user with one IM identity, speaking the protocol over
 * the project's own HTTP transport and keeping every packet it receives.
 */
public final class Peer implements ResponseListener {
    public final HttpSession http = new HttpSession();
    private final Vector packets = new Vector();

    public Peer(int port, String user, String password) throws Exception {
        // The server key is set before connect.
        http.setServerKey(support.Emulator.gatewayKey());
        http.connect("127.0.0.1:" + port, 0, this, user, 0);
        http.sendFrame(0x01, 0xFF, pack(user, password, "1.0.0", "peer"));
        // The constructor returns only after a 0x81 packet whose first field is "0". Otherwise
        // await throws after 15 s.
        await(0x81, "0");
    }

    /** Connects an identity under local account id 0. **/
    public Peer account(String login, String secret) throws Exception {
        http.sendFrame(0x03, 0, pack(login, secret, "0"));
        await(0x83, "0");
        return this;
    }

    public void send(int type, int service, String... fields) throws Exception {
        http.sendMessage(type, service, pack(fields));
    }

    /** Waits for a packet of this type whose fields start with these, and returns its fields. **/
    public synchronized String[] await(int type, String... first) throws Exception {
        long end = System.currentTimeMillis() + 15000;
        while (System.currentTimeMillis() < end) {
            for (int i = 0; i < packets.size(); i++) {
                byte[] p = (byte[]) packets.elementAt(i);
                // The two header bytes are skipped. Splitting with -1 keeps trailing empty fields,
                // so empty values still line up.
                String[] f = new String(p, 2, p.length - 2, "UTF-8").split("\0", -1);
                boolean match = (p[0] & 0xFF) == type;
                for (int j = 0; j < first.length; j++)
                    match &= j < f.length && f[j].equals(first[j]);
                if (match) {
                    // A matched packet is removed so it is returned once. Unmatched packets stay
                    // queued in arrival order.
                    packets.removeElementAt(i);
                    return f;
                }
            }
            // wait releases the monitor so onData can add packets, and its notifyAll ends the wait
            // early.
            wait(100);
        }
        throw new AssertionError("no packet " + Integer.toHexString(type) + " " + first[0]);
    }

    public synchronized void onData(byte[] data, int length) {
        // Only the first length bytes are kept, copied into a fresh array.
        byte[] p = new byte[length];
        System.arraycopy(data, 0, p, 0, length);
        packets.addElement(p);
        notifyAll();
    }

    public void onDisconnect() {
    }

    static byte[] pack(String... fields) throws Exception {
        StringBuffer s = new StringBuffer();
        for (int i = 0; i < fields.length; i++)
            s.append(i > 0 ? "\0" : "").append(fields[i]);
        return s.toString().getBytes("UTF-8");
    }
}
