package unnamed;

/**
 * Holds the listener that decoded key input goes to: the focused text field.
 */
public final class InputRouter {
    /**
     * Null when no field takes input; DisplayManager then ignores keys.
     */
    static InputListener listener;

    static void setListener(InputListener l) {
        listener = l;
    }
}
