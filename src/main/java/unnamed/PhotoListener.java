package unnamed;

/**
 * Receives a captured photo.
 */
public interface PhotoListener {
    /**
     * The whole photo arrives in a single call as one byte array.
     */
    void onPhoto(byte[] data);
}
