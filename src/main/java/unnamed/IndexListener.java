package unnamed;

/**
 * Callback that receives a scroll distance in pixels.
 */
public interface IndexListener {
	public void scrollBy(int delta);
}
