/*
 * Streams a chosen file to Main.transferStream on its own thread and then reports the transfer to
 * the connection. Any failure other than an interruption shows a file error naming the file.
 */
package unnamed;

import java.io.DataInputStream;
import java.io.InterruptedIOException;

import javax.microedition.io.StreamConnection;

import lib.Connector;

import shm.mobile.shmessenger.Main;

public final class FileUploadThread extends Thread {
	private final String url;
	private final long size;

	FileUploadThread(UploadChooser chooser, String url, long size) {
		this.url = url;
		this.size = size;
	}

	public final void run() {
		StreamConnection connection = null;
		DataInputStream in = null;
		String fileName = url.substring(url.lastIndexOf('/') + 1);

		try {
			connection = (StreamConnection) Connector.open(url, javax.microedition.io.Connector.READ);
			in = connection.openDataInputStream();
			Main.transferStream(null, fileName, in, (int) size);
			Main.connection.fileTransferred(fileName);
		} catch (InterruptedIOException error) {
			error.printStackTrace();
		} catch (Exception error) {
			error.printStackTrace();
			AppDisplay.showError(Strings.format(ChatManager.fileErrorFormat, new String[]{fileName}));
		} finally {
			// If opening failed, in or connection is still null, and the exception from close is
			// ignored.
			try {
				in.close();
			} catch (Exception ignored) {
			}

			try {
				connection.close();
			} catch (Exception ignored) {
			}
		}

	}
}
