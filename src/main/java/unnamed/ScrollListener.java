package unnamed;

/**
 * Callback that receives a scroll distance in pixels.
 */
public interface ScrollListener {
	public void scrollBy(int delta);
}
