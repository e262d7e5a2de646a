package unnamed;

/**
 * Told when a choice box confirms a selection.
 */
public interface ChangeListener {
    /**
     * The index is the confirmed entry's position among the box's choices.
     */
    void onItemSelected(int index);
}
