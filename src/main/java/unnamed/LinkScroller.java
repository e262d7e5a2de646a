package unnamed;

import java.util.Vector;

// Thread that scrolls the text of the link items once a second
public final class LinkScroller extends Thread
{
  private Vector items = new Vector();

  LinkScroller()
  {
  }

  // Start watching the item
  final synchronized void addItem(LinkItem item)
  {
    items.addElement(item);
    // Wake up the thread
    this.notify();
  }

  final synchronized void removeItem(LinkItem item)
  {
    items.removeElement(item);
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
          if (items.size() == 0 || System.currentTimeMillis() > Widget.display.lastInputTime + 60000)
            this.wait();
        }
      }
      catch (Exception e)
      {
      }
         
      // Scroll the items once per second
      try
      {
        Thread.sleep(1000);
      }
      catch (Exception e)
      {
      }
      
      synchronized (this)
      {
        for (int i=0; i<items.size(); i++)
        {
          LinkItem item = (LinkItem)items.elementAt(i);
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
