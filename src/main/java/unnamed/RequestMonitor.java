package unnamed;

import java.util.Vector;

// Thread that scrolls the text of the link items once a second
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
    this.notify();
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
        // Sleeps outside the lock so add and remove are not blocked.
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
          // Direction 1 scrolls right and -1 scrolls left; at either end the direction flips, so
          // the text bounces. Other values are skipped.
          if (item.scrollDirection == 1)
          {
            if (!item.scrollRight()) // Stop watching
              item.scrollDirection = -item.scrollDirection;
          }
          else if (item.scrollDirection == -1)
            if (!item.scrollLeft()) // Stop watching
              item.scrollDirection = -item.scrollDirection;
        }
      }
    }
  }
}
