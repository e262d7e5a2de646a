// Stand-in for the messenger's gateway server (written for this project, not the real one):
// one polling client session, its AES key, its signed-in accounts and its outgoing queue.
package gateway;

import java.io.ByteArrayOutputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

final class Session {
  final String id;
  byte[] key;                  // 32-byte AES key, null until frame 0x26
  Directory.User user;         // null until LOGIN succeeds
  final Map<Integer, Directory.Identity> accounts = new TreeMap<Integer, Directory.Identity>();
  int status;                  // 0 available, 1 invisible, 2 busy, 3 away
  String text = "";
  long lastPoll = System.currentTimeMillis();
  boolean dead;
  // outer frames for the next response, and for the one after it
  private List<byte[]> queue = new ArrayList<byte[]>();
  private List<byte[]> later = new ArrayList<byte[]>();

  Session(String id) {
    this.id = id;
  }

  /** Queues a plain 0x00 packet (behind anything held for the next response). */
  void send(byte[] packet) {
    if (dead)
      return;
    (later.isEmpty() ? queue : later).add(frame(0x00, packet));
  }

  /** Queues a packet for the response after the next one (roster after ACCOUNT_RESULT). */
  void sendLater(byte[] packet) {
    if (!dead)
      later.add(frame(0x00, packet));
  }

  /** Queues the reply to an encrypted request: 0x01 once the key is known. */
  void reply(byte[] packet) {
    if (dead)
      return;
    queue.add(key == null ? frame(0x00, packet) : frame(0x01, crypt(Cipher.ENCRYPT_MODE, key, packet, 0, packet.length)));
  }

  /** Takes everything due in this response; what was held back becomes due next time. */
  byte[] drain() {
    ByteArrayOutputStream out = new ByteArrayOutputStream();
    for (byte[] f : queue)
      out.write(f, 0, f.length);
    queue = later;
    later = new ArrayList<byte[]>();
    return out.toByteArray();
  }

  static byte[] frame(int type, byte[] body) {
    int n = body == null ? 0 : body.length;
    byte[] f = new byte[5 + n];
    f[0] = (byte) type;
    f[1] = (byte) (n >> 24);
    f[2] = (byte) (n >> 16);
    f[3] = (byte) (n >> 8);
    f[4] = (byte) n;
    if (n > 0)
      System.arraycopy(body, 0, f, 5, n);
    return f;
  }

  /** Inner packet: [type][serviceId][fields joined by NUL], then NUL + tail (or the tail alone). */
  static byte[] packet(int type, int svc, byte[] tail, String... fields) {
    ByteArrayOutputStream out = new ByteArrayOutputStream();
    out.write(type);
    out.write(svc);
    for (int i = 0; i < fields.length; i++) {
      if (i > 0)
        out.write(0);
      byte[] b = fields[i].getBytes(StandardCharsets.UTF_8);
      out.write(b, 0, b.length);
    }
    if (tail != null) {
      if (fields.length > 0)
        out.write(0);
      out.write(tail, 0, tail.length);
    }
    return out.toByteArray();
  }

  static byte[] packet(int type, int svc, String... fields) {
    return packet(type, svc, null, fields);
  }

  /** The NUL-separated UTF-8 fields of an inner packet's payload. */
  static String[] fields(byte[] p) {
    List<String> list = new ArrayList<String>();
    if (p.length > 2) {
      int start = 2;
      for (int i = 2; i <= p.length; i++)
        if (i == p.length || p[i] == 0) {
          list.add(new String(p, start, i - start, StandardCharsets.UTF_8));
          start = i + 1;
        }
    }
    return list.toArray(new String[list.size()]);
  }

  static byte[] crypt(int mode, byte[] key, byte[] data, int off, int len) {
    try {
      Cipher c = Cipher.getInstance("AES/ECB/PKCS5Padding");
      c.init(mode, new SecretKeySpec(key, "AES"));
      return c.doFinal(data, off, len);
    } catch (Exception e) {
      throw new IllegalStateException("AES: " + e, e);
    }
  }
}
