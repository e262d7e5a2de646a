/*
 * A single worker thread that starts itself when constructed and runs posted Runnables one at a
 * time, oldest first. An exception from one task is printed and the loop carries on.
 */
package unnamed;

import java.util.Vector;

public final class RunnableQueue extends Thread
{
  private Vector queue = new Vector();

  public RunnableQueue()
  {
    start();
  }
  
  public final void post(Runnable runnable)
  {
    synchronized (queue)
    {
      queue.addElement(runnable);
      queue.notifyAll();
    }
  }

  public final void run()
  {
    while (true)
    {
      synchronized (queue)
      {
        if (queue.size() == 0)
        {
          try
          {
            queue.wait();
          }
          catch (Exception e)
          {
            e.printStackTrace();
          }
        }
      }
      Runnable runnable;
      synchronized (queue)
      {
        // Index 0 holds the oldest post.
        runnable = (Runnable)queue.elementAt(0);
        queue.removeElementAt(0);
      }
      try
      {
        runnable.run();
      }
      catch (Exception e)
      {
        e.printStackTrace();
      }
    }
  }
}
