/*
 * Keeps the state the transports share (connection flag, host, session key, ciphers, server key)
 * and builds their frames: a type byte, a 4-byte big-endian body length, then the body.
 * writePacket writes a plain frame straight to a stream. writeFrame waits on handshakeLock for the
 * session key, pads and AES-encrypts type, serviceId and data, then appends the frame to a buffer.
 */
package unnamed;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;

import javax.microedition.io.StreamConnection;

// Transport base: crypto state and frame writers
public abstract class MessageConnection
{
  boolean connected;
  String host; // host[:port]
  CipherKey sessionKey; // null until the key handshake
  final AesCipher cipher = new AesCipher();
  final RsaCipher keyExchange = new RsaCipher();
  final Object handshakeLock = new Object();
  String serverKey; // the gateway's RSA modulus in hex

  public final void setServerKey(String key)
  {
    serverKey = key;
  }

  public abstract void connect(String addr, int protocol, ResponseListener listener, String username, int serialNumber);

  public abstract void sendMessage(int type, int serviceId, byte[] data);

  public abstract void sendFrame(int type, int serviceId, byte[] data);

  public abstract void close();

  public abstract StreamConnection openStream() throws IOException;

  // Plain frame: [00][len+2][type][serviceId][data]
  public static void writePacket(OutputStream out, int type, int serviceId, byte[] data, int off, int len) throws IOException
  {
    // The body length counts type and serviceId, so 3 data bytes give a length field of 5 and a
    // 10-byte frame.
    byte[] frame = header(0, len + 2, len + 7);
    frame[5] = (byte)type;
    frame[6] = (byte)serviceId;
    if (len > 0)
      System.arraycopy(data, off, frame, 7, len);
    synchronized (out)
    {
      out.write(frame);
    }
  }

  // Encrypted frame: [01][n][AES-256/ECB/PKCS#5 of [type][serviceId][data]]
  final void writeFrame(ByteArrayOutputStream buf, int type, int serviceId, byte[] data)
  {
    CipherKey key;
    synchronized (handshakeLock)
    {
      // Wait for the session key, at most 30 s
      long end = System.currentTimeMillis() + 30000, left;
      // The wait ends when the key arrives, the connection drops or 30 seconds pass; with no key
      // by then, the frame is dropped without an error.
      while (sessionKey == null && connected && (left = end - System.currentTimeMillis()) > 0)
        try
        {
          handshakeLock.wait(left);
        }
        catch (Exception e)
        {
        }
      if ((key = sessionKey) == null)
        return;
    }
    int len = (data == null) ? 0 : data.length;
    // The padding is 1 to 16 bytes, each holding the pad count. For example, 5 data bytes make 7,
    // so pad is 9 and the body is 16. With 14 data bytes the total is 16, so a full block of 16
    // pad bytes follows.
    int pad = 16 - (len + 2) % 16;
    byte[] plain = new byte[len + 2 + pad];
    plain[0] = (byte)type;
    plain[1] = (byte)serviceId;
    if (len > 0)
      System.arraycopy(data, 0, plain, 2, len);
    for (int i = len + 2; i < plain.length; i++)
      plain[i] = (byte)pad;
    byte[] frame = header(1, plain.length, plain.length + 5);
    synchronized (cipher)
    {
      cipher.init(true, key);
      // process writes its output 5 bytes further along, past the header; the loop advances by its
      // return value until the whole padded body is done.
      for (int ofs=0; ofs<plain.length; ofs+=cipher.process(plain, ofs, frame, ofs + 5))
        ;
    }
    synchronized (buf)
    {
      buf.write(frame, 0, frame.length);
    }
  }

  private static byte[] header(int type, int bodySize, int size)
  {
    byte[] frame = new byte[size];
    frame[0] = (byte)type;
    // The body size is stored big-endian in bytes 1 to 4: 300 becomes 00 00 01 2C.
    frame[1] = (byte)(bodySize >> 24);
    frame[2] = (byte)(bodySize >> 16);
    frame[3] = (byte)(bodySize >> 8);
    frame[4] = (byte)bodySize;
    return frame;
  }
}
