package unnamed;

import java.io.DataInputStream;
import java.io.OutputStream;
import java.math.BigInteger;
import java.security.SecureRandom;

import javax.microedition.io.HttpConnection;

import lib.Connector;

/**
 * Polls over HTTP. Each pass posts all queued bytes, reads reply messages until the stream ends,
 * then waits before the next pass. State 3 ends the loop.
 */
public final class PollThread extends Thread
{
  private HttpConnection connection;
  private DataInputStream input;
  private OutputStream output;
  private HttpSession owner;
  private String sessionId;
  int state; // 1 - Connecting, 2 - Connected, 3 - Disconnecting
  private int failures; // How many polls without data
  private int retryDelay; // in ms
  private boolean receivedData;

  PollThread(HttpSession owner)
  {
    this.owner = owner;
    this.sessionId = null; // Default connection
    state = 1;
  }
  
  private void closeStreams()
  {
    // A closed connection goes back to connecting unless a disconnect is already under way.
    if (state != 3)
      state = 1;
    try
    {
      output.close();
    }
    catch (Exception e)
    {
      e.printStackTrace();
    }
    try
    {
      input.close();
    }
    catch (Exception e)
    {
      e.printStackTrace();
    }
    try
    {
      connection.close();
    }
    catch (Exception e)
    {
      e.printStackTrace();
    }
  }
  
  /**
   * Reads one message: a type byte, a 4-byte big-endian length, then the body. At end of stream,
   * readInt throws, which ends the read loop in run.
   */
  private void readMessage()
  {
    try
    {
      int type = input.read();
      int bodySize = input.readInt();
      byte[] body = new byte[bodySize];
      input.readFully(body);
      // Lame way of reporting activity to watching thread
      receivedData = true;
      byte[] decrypted;
      switch (type)
      {
      case 0x00:
        HttpSession.getListener(owner).onData(body, body.length);
        break;      
      case 0x01:
        // Encrypted message
        decrypted = new byte[body.length];
        // The cipher is shared, so init and decryption run under its lock. The last decrypted byte
        // gives the padding length; a last byte of 4 drops 4 bytes.
        synchronized (owner.cipher)
        {
          owner.cipher.init(false, owner.sessionKey);
          for (int ofs=0; ofs<body.length; ofs+=owner.cipher.process(body, ofs, decrypted, ofs))
            ;
        }
        // Strip PKCS#5 tail
        HttpSession.getListener(owner).onData(decrypted, decrypted.length - decrypted[decrypted.length - 1]);
        break;
      case 0x20:
        // RSA challenge: only the gateway key set with setServerKey is taken
        if (!new BigInteger(body).toString(16).equalsIgnoreCase(owner.serverKey))
        {
          // The key must equal serverKey as hex, ignoring case; otherwise the session goes to the
          // disconnecting state.
          state = 3;
          break;
        }
        // The body is the RSA modulus, with public exponent 65537.
        owner.keyExchange.init(true, new RsaKey(false, new BigInteger(body),
          BigInteger.valueOf(65537L)));
        break;
      case 0x21:
        // Session key challenge
        byte[] key = new byte[32];
        SecureRandom rng = new SecureRandom();
        // The body gives the start of the 32-byte key and random bytes fill the rest. A 16-byte
        // body gets 16 random bytes; a body over 32 bytes throws.
        System.arraycopy(body, 0, key, 0, bodySize);
        int n = bodySize;
        for (; n<key.length; n++)
          key[n] = (byte)rng.nextInt();
        // Resume transfer
        synchronized (owner.handshakeLock)
        {
          // The key is set and the reply queued before waiters are woken, so they see both
          // together. The reply is the whole key, processed by the RSA key from 0x20.
          owner.sessionKey = new CipherKey(key);
          HttpSession.queueMessage(owner, 0x26, owner.keyExchange.process(key, 0, key.length));
          owner.handshakeLock.notifyAll();
        }
        break;
      case 0xfd:
        // New HTTP connection
        sessionId = new String(body, 0, bodySize);
        break;
      case 0xff:
        // Remote KILL
        if (owner.connected) // Wait for last outgoing packet
          state = 3;
        break;
      }
    }
    catch (Throwable t)
    {
      // Rethrow checked exceptions without declaring them
      throw sneakyThrow(t);
    }
  }
  
  public final void run()
  {
    for (; ;)
    {
      // Keeps polling while connected or while bytes are still queued, so the close message is
      // flushed. State 3 stops at once.
      if (!(owner.connected || HttpSession.getBuffer(owner).size() > 0) || state == 3)
        break;
      // Send some POST requests
      try
      {
        // Open HTTP connection
        connection = (HttpConnection)Connector.open("http://"+owner.host+"/"+((sessionId==null)?"":sessionId),
          javax.microedition.io.Connector.READ_WRITE);
        connection.setRequestMethod(HttpConnection.POST);
        connection.setRequestProperty("Connection", "close");
        receivedData = false;
        // Open output stream and send everything it has
        output = connection.openOutputStream();
        // Holding the buffer lock keeps senders from appending between toByteArray and reset, so
        // no bytes are lost.
        synchronized (HttpSession.getBuffer(owner))
        {
          try
          {
            // Queue an empty packet first
            HttpSession.queueMessage(owner, 0xfe, null);
            if (HttpSession.getBuffer(owner).size() > 0)
            {
              output.write(HttpSession.getBuffer(owner).toByteArray());
              receivedData = true;
            }
            HttpSession.getBuffer(owner).reset();
          }
          catch (Exception e)
          {
            e.printStackTrace();
          }
        }
        output.close();
        // Load returned data
        synchronized (HttpSession.getBuffer(owner))
        {
          // After close with nothing queued, getResponseCode completes the request, and the thread
          // ends without reading a reply.
          if (!owner.connected && HttpSession.getBuffer(owner).size() == 0)
          {
            // Nothing more to send -- reading the status sends the last request
            connection.getResponseCode();
            closeStreams();
            break;
          }
        }
        // Prepare for next POST
        HttpSession.setRetryCount(owner, 3);
        // Marks the session connected and wakes connect(), which waits on this thread.
        state = 2;
        synchronized (this)
        {
          this.notifyAll();
        }
        input = connection.openDataInputStream();
        try
        {
          // Each iteration will read one packet
          while (true)
          {
            readMessage();
            if (state == 3)
              break;
          }
        }
        catch (Exception e)
        {
        }
        closeStreams();
        if (state == 3)
        {
          // Only the first path that sees the disconnect clears connected and calls onDisconnect.
          if (owner.connected)
          {
            owner.connected = false;
            if (HttpSession.getListener(owner) != null)
              HttpSession.getListener(owner).onDisconnect();
          }
          break;
        }
        if (receivedData)
        {
          // Reset poller back
          failures = 0; // Server's alive
          retryDelay = 2 * 1000; // 2 seconds
        }
        else if (failures < 30)
        {
          ++failures;
          if (failures > 10)
            // Add one second of delay for each idle response over 10 in a row
            retryDelay = 2 * 1000 + (failures - 10) * 1000;
        }
        // Wait for more data
        try
        {
          synchronized (this)
          {
            // Try to re-poll
            this.wait(retryDelay);
          }
        }
        catch (Exception e)
        {
          // No action
        }
      }
      catch (Exception e)
      {
        e.printStackTrace();
        closeStreams();
        // Before the first success the count is 0, so a first failure ends the thread. Later
        // delays grow linearly: 2 s, 4 s, then 6 s for counts 3, 2, 1.
        if (HttpSession.getRetryCount(owner) > 0)
        {
          synchronized (this)
          {
            try
            {
              wait(2 * 1000 * (3 - HttpSession.getRetryCount(owner) + 1)); // Linear delay
            }
            catch (Exception ex)
            {
            }
          }
          HttpSession.setRetryCount(owner, HttpSession.getRetryCount(owner) - 1);
        }
        else
        {
          // Clearing connected here makes connect() report the failure.
          if (owner.connected)
          {
            owner.connected = false;
            state = 3;
            HttpSession.getListener(owner).onDisconnect();
          }
          break;
        }
      }
    }
    // Signal returning, disable socket
    synchronized (owner.handshakeLock)
    {
      owner.handshakeLock.notifyAll();
    }
    synchronized (this)
    {
      this.notifyAll();
    }
  }

  @SuppressWarnings("unchecked")
  private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T
  {
    throw (T)thrown;
  }
}
