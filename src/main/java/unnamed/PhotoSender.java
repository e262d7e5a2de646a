/*
 * Uploads each received photo on its own new PhotoUploadThread.
 */
package unnamed;

public final class PhotoSender implements PhotoListener {
	PhotoSender(ConnectionFactory factory) {
	}

	public final void onPhoto(byte[] data) {
		new PhotoUploadThread(this, data).start();
	}
}
