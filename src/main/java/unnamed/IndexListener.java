package unnamed;

/**
 * Callback that receives a selected list index.
 */
public interface IndexListener {
	public void onIndexSelected(int index);
}
