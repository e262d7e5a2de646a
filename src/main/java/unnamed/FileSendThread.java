/*
 * Background thread that opens the chosen file URL for reading and passes its stream, file name
 * and size to Main.transferStream, with the chat's buddy as target. Any failure other than an
 * interrupted read shows an error naming the URL, and the finally block tries to close both the
 * stream and the connection.
 */
package unnamed;

import java.io.DataInputStream;
import java.io.InterruptedIOException;

import javax.microedition.io.StreamConnection;

import lib.Connector;

import shm.mobile.shmessenger.Main;

public final class FileSendThread extends Thread {
	private StreamConnection connection;

	private DataInputStream input;

	private FileSendForm owner;

	private final String url;

	private final long size;

	FileSendThread(FileSendForm owner, String url, long size) {
		this.owner = owner;
		this.url = url;
		this.size = size;
		connection = null;
		input = null;
	}

	public final void run() {
		try {
			connection = (StreamConnection) Connector.open(url, javax.microedition.io.Connector.READ);
			input = connection.openDataInputStream();
			Buddy buddySender = ChatScreen.getBuddyOf(owner.chat);
			// The file name is the text after the last slash, so a URL ending in /pics/a.jpg gives
			// a.jpg.
			String fileName = url.substring(url.lastIndexOf('/') + 1);
			// The long size is cast to int for transferStream.
			Main.transferStream(buddySender, fileName, input, (int) size);
		} catch (InterruptedIOException ioEx) {
			ioEx.printStackTrace();
		} catch (Exception e) {
			e.printStackTrace();
			AppDisplay.showError(Strings.format(ChatManager.fileReadErrorFormat, new String[] { url }));
		} finally {
			try {
				input.close();
			} catch (Exception ex) {
				ex.printStackTrace();
			}
			try {
				connection.close();
			} catch (Exception ex) {
				ex.printStackTrace();
			}
		}
	}
}
