package unnamed;

// Receives the inner packets of a session, on the poll thread
public interface ResponseListener
{
  /**
   * Runs on the poll thread, so long work here delays the next poll.
   */
  void onData(byte[] data, int length);

  void onDisconnect();
}
