package unnamed;

// This queue is intended for executing commands one by one.
public final class EventDispatcher extends Thread
{
  private Command pendingCommand;
  private boolean idle;

  public EventDispatcher()
  {
    start();
  }
  
  public final void dispatch(Command cmd)
  {
    if (idle)
    {
      // Busy: run the command on a separate thread
      DispatchThread dispather = new DispatchThread(this, cmd);
      dispather.start();
    }
    else
    {
      pendingCommand = cmd;
      synchronized (this)
      {
        this.notifyAll();
      }
    }
  }
  
  public final void run()
  {
    while (true)
    {
      synchronized (this)
      {
        idle = false;
        try
        {
          wait();
        }
        catch (Exception e)
        {
          e.printStackTrace();
        }
        idle = true;
      }
      // Dispatch the pending command
      try
      {
        pendingCommand.getOwner().dispatchCommand(pendingCommand);
      }
      catch (Exception e)
      {
        e.printStackTrace();
      }
    }
  }
}
