/*
 * Message connection that tunnels over HTTP POST requests: senders append framed records to a
 * shared byte buffer and wake a PollThread, which posts the buffer contents and passes decoded
 * replies to the listener. connect starts that thread and blocks until it leaves the connecting
 * state, failing if the thread has cleared the connected flag. close queues a disconnect record,
 * clears the flag and joins the thread. The poll thread reaches the buffer, listener and retry
 * count through the static accessors.
 */
package unnamed;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;

import javax.microedition.io.HttpConnection;
import javax.microedition.io.StreamConnection;

import lib.Connector;

// Yet another version of HTTP connection layer :)
public final class HttpSession extends MessageConnection
{
  // Poll thread token
  private PollThread pollThread;
  // Data listener token
  private ResponseListener listener;
  // Outgoing data buffer
  private ByteArrayOutputStream buffer = new ByteArrayOutputStream();
  // Poll retries count
  private int retryCount;

  public final void connect(String addr, int protocol, ResponseListener listener, String username, int serialNumber)
  {
    try
    {
      // A session still marked connected is refused; close must run before reconnecting.
      if (connected)
        throw new RuntimeException("Already connected.");
      // Discards bytes and the session key left from an earlier session before the new poll thread
      // can read them.
      buffer.reset();
      sessionKey = null;
      connected = true;
      host = addr;
      this.listener = listener;
      // Start polling
      pollThread = new PollThread(this);
      pollThread.start();
      // Waiting under the thread's own monitor catches the notify it sends after switching to
      // connected, or when it exits; if the state has already changed, no wait happens.
      synchronized (pollThread)
      {
        if (pollThread.state == 1) // Connecting
          try
          {
            pollThread.wait();
          }
          catch (Exception e)
          {
          }
      }
      // The poll thread clears connected when its retries run out, so a failed first connection
      // surfaces here.
      if (!connected)
        throw new IOException("Connection failed");
    }
    catch (Throwable t)
    {
      // Rethrow checked exceptions without declaring them
      throw sneakyThrow(t);
    }
  }

  /**
   * Record layout is one type byte, a 4-byte big-endian length, then the body; a null body gives
   * length 0, so type 255 with no data becomes ff 00 00 00 00.
   */
  private void writeMessage(int type, byte[] data)
  {
    try
    {
      synchronized (buffer)
      {
        buffer.write(type);
        int len = (data == null) ? 0 : data.length;
        buffer.write(len >> 24);
        buffer.write((len >> 16) & 255);
        buffer.write((len >> 8) & 255);
        buffer.write(len & 255);
        if (data != null)
          buffer.write(data);
      }
      // Notify poller thread
      synchronized (pollThread)
      {
        pollThread.notifyAll();
      }
    }
    catch (Exception e)
    {
      e.printStackTrace();
    }
  }

  public final void sendMessage(int type, int serviceId, byte[] data)
  {
    // Once disconnected, messages are dropped without an error.
    if (!connected)
      return;
    try
    {
      // Build the packet
      MessageConnection.writePacket(buffer, type, serviceId, data, 0, (data == null) ? 0 : data.length);
      // Notify poller thread
      synchronized (pollThread)
      {
        pollThread.notifyAll();
      }
    }
    catch (Exception e)
    {
      e.printStackTrace();
    }
  }

  public final void sendMessageRange(int type, int serviceId, byte[] buffer, int offset, int len)
  {
    if (!connected)
      return;
    try
    {
      // Build the packet
      MessageConnection.writePacket(this.buffer, type, serviceId, buffer, offset, len);
      // Notify poller thread
      synchronized (pollThread)
      {
        pollThread.notifyAll();
      }
    }
    catch (Exception e)
    {
      e.printStackTrace();
    }
  }

  public final void sendFrame(int type, int serviceId, byte[] data)
  {
    // Compose message
    writeFrame(buffer, type, serviceId, data);
    // Notify poller thread
    synchronized (pollThread)
    {
      pollThread.notifyAll();
    }
  }

  public final void close()
  {
    // Disconnect
    synchronized (buffer)
    {
      // Holding the buffer lock makes queuing the disconnect record and clearing the flag one step
      // for the poll thread, which checks both under the same lock, so the record is still sent.
      if (connected)
      {
        writeMessage(255, null);
        connected = false;
      }
    }
    synchronized (pollThread)
    {
      pollThread.notifyAll();
    }
    try
    {
      // Blocks until the poll thread has flushed what remains and finished.
      pollThread.join();
    }
    catch (Exception e)
    {
      e.printStackTrace();
    }
  }
  
  public final StreamConnection openStream() throws IOException
  {
    // Opens a separate POST connection to the host root, not the session path the poll thread
    // uses.
    HttpConnection connection = (HttpConnection)Connector.open("http://"+host+"/", javax.microedition.io.Connector.READ_WRITE);
    connection.setRequestMethod(HttpConnection.POST);
    connection.setRequestProperty("Connection", "close");
    OutputStream stream = connection.openOutputStream();
    // Wrap
    return new WrappedStreamConnection(this, stream, connection);
  }

  // Accessors used by the poll thread
  static ByteArrayOutputStream getBuffer(HttpSession session)
  {
    return session.buffer;
  }

  static void queueMessage(HttpSession session, int type, byte[] data)
  {
    session.writeMessage(type, data);
  }

  static ResponseListener getListener(HttpSession session)
  {
    return session.listener;
  }

  static void setRetryCount(HttpSession session, int retryCount)
  {
    session.retryCount = retryCount;
  }

  static int getRetryCount(HttpSession session)
  {
    return session.retryCount;
  }

  /**
   * The generic cast is unchecked at run time, so the original exception propagates unchanged; the
   * RuntimeException return type only lets callers write throw.
   */
  @SuppressWarnings("unchecked")
  private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T
  {
    throw (T)thrown;
  }
}
