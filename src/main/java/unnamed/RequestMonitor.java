package unnamed;

import java.util.Vector;

// Thread that check time of each pending call request
public final class RequestMonitor extends Thread
{
  private Vector requests = new Vector();

  RequestMonitor()
  {
  }

  // Start watching the item
  final synchronized void addRequest(LinkItem item)
  {
    requests.addElement(item);
    // Wake up the thread
    synchronized (this)
    {
      this.notify();
    }
  }

  final synchronized void removeRequest(LinkItem item)
  {
    requests.removeElement(item);
  }

  public final void run()
  {
    while (true)
    {
      try
      {
        synchronized (this)
        {
          // Do not check after a minute's inactivity or when we have no watches
          if (requests.size() == 0 || System.currentTimeMillis() > Widget.display.lastInputTime + 60000)
            this.wait();
        }
      }
      catch (Exception e)
      {
      }
         
      // Check requests once per second
      try
      {
        Thread.sleep(1000);
      }
      catch (Exception e)
      {
      }
      
      synchronized (this)
      {
        for (int i=0; i<requests.size(); i++)
        {
          LinkItem item = (LinkItem)requests.elementAt(i);
          if (item.dirty2 == 1)
          {
            if (!item.scrollRight()) // Stop watching
              item.dirty2 = -item.dirty2;
          }
          else if (item.dirty2 == -1)
            if (!item.scrollLeft()) // Stop watching
              item.dirty2 = -item.dirty2;
        }
      }
    }
  }
}
