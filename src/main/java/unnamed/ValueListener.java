package unnamed;

/**
 * Told when a slider's value changes.
 */
public interface ValueListener {
    /**
     * The value is a long; listeners that need an int must narrow it.
     */
    void onValueChanged(long value);
}
