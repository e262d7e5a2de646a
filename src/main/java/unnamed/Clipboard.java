package unnamed;

/**
 * The application-wide paste buffer.
 */
public final class Clipboard {
    /**
     * Starts as null, so paste code must allow for that.
     */
    public static String text;
}
