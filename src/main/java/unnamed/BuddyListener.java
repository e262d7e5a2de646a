package unnamed;

/**
 * Told when a row of a list is chosen.
 */
public interface BuddyListener {
    /**
     * The index is the row's position in the list, as getItem takes it.
     */
    void selectItem(int index);
}
