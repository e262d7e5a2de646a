package unnamed;

// This queue is intended for executing commands one by one.
public final class EventDispatcher extends Thread
{
  private Command pendingCommand;
  private boolean busy;

  public EventDispatcher()
  {
    start();
  }
  
  /**
   * If the dispatcher thread is running a command, or one is still waiting to be taken, the new
   * command gets a thread of its own. Commands can then run at the same time and out of order.
   */
  public final synchronized void dispatch(Command cmd)
  {
    if (busy || pendingCommand != null)
    {
      // Busy, or a command not yet taken: run the command on a separate thread
      new DispatchThread(this, cmd).start();
    }
    else
    {
      pendingCommand = cmd;
      this.notifyAll();
    }
  }
  
  public final void run()
  {
    while (true)
    {
      Command cmd;
      synchronized (this)
      {
        // Cleared under the lock and before waiting, so dispatch sees the thread as idle only
        // while it can take a command.
        busy = false;
        try
        {
          // A command dispatched before this wait is taken at once
          while (pendingCommand == null)
            wait();
        }
        catch (Exception e)
        {
          e.printStackTrace();
        }
        busy = true;
        cmd = pendingCommand;
        pendingCommand = null;
      }
      // Dispatch the pending command
      try
      {
        cmd.getOwner().dispatchCommand(cmd);
      }
      catch (Exception e)
      {
        e.printStackTrace();
      }
    }
  }
}
