/*
 * Every 150 ms while the owner reports animating, advances the shared cursor sprite one frame and
 * redraws the owner, then clears the owner's ticker.
 */
package unnamed;

public final class FrameTicker extends Thread
{
  private AnimationTarget owner;

  FrameTicker(AnimationTarget owner)
  {
    this.owner = owner;
  }
  
  public final void run()
  {
    while (AnimationTarget.isAnimating(owner))
    {
      try
      {
        Thread.sleep(150L);
      }
      catch (Exception e)
      {
      }
      Theme.cursorSprite.nextFrame();
      owner.redraw();
    }
    AnimationTarget.setTicker(owner, null);
  }
}
