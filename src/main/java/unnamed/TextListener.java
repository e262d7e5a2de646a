package unnamed;

/**
 * Told when a text field's text changes.
 */
public interface TextListener {
    /**
     * The new text is the only argument; no field is passed with it.
     */
    void textChanged(String text);
}
