/*
 * Sends captured photo bytes through Main.instance.transferFile on its own thread, then reports
 * the transfer to the connection.
 */
package unnamed;

import java.io.InterruptedIOException;

import shm.mobile.shmessenger.Main;

public final class PhotoUploadThread extends Thread {
	private final byte[] data;

	PhotoUploadThread(PhotoSender sender, byte[] data) {
		this.data = data;
	}

	public final void run() {
		String fileName = System.currentTimeMillis() + ".jpg";

		try {
			Main.instance.transferFile(null, fileName, data);
			Main.connection.fileTransferred(fileName);
		} catch (InterruptedIOException error) {
			error.printStackTrace();
		} catch (Exception error) {
			error.printStackTrace();
			AppDisplay
					.showError(Strings.format(ChatManager.fileErrorFormat, new String[]{fileName}) + "\n" + error);
		}
	}
}
