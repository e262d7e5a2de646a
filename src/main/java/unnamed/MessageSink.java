package unnamed;

/**
 * Target of the smiley panel: inserts the code of the chosen smiley image.
 */
public interface MessageSink {
    /**
     * The index is below the smiley pack's image count.
     */
    void insertSmiley(int smileyIndex);
}
