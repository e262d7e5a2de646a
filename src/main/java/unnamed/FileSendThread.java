package unnamed;

import java.io.DataInputStream;
import java.io.InterruptedIOException;

import javax.microedition.io.Connection;
import javax.microedition.io.InputConnection;
import javax.microedition.io.StreamConnection;

import lib.Connector;

import shm.mobile.shmessenger.Main;

/**
 * Opens the chosen file for reading and hands its stream to Main.transferStream. Both resources
 * are closed in finally.
 */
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
			// Mode 1 opens the connection read-only.
			connection = (StreamConnection) Connector.open(url, 1);
			input = ((InputConnection) connection).openDataInputStream();
			ChatScreen chat = owner.chat;
			Buddy buddySender = ChatScreen.getBuddyOf(chat);
			// The file name is the part of the URL after the last slash.
			String fileName = url.substring(url.lastIndexOf('/') + 1);
			Main.transferStream(buddySender, fileName, input, (int) size);
			return;
		} catch (java.io.InterruptedIOException ioEx) {
			ioEx.printStackTrace();
			return;
		} catch (Exception e) {
			e.printStackTrace();
			AppDisplay.showError(Strings.format(ChatManager.fileReadErrorFormat, new String[] { url }));
			return;
		} finally {
			try {
				// If open failed, input or connection is still null. The resulting exception is
				// caught and printed here.
				input.close();
			} catch (Exception ex) {
				ex.printStackTrace();
			}
			try {
				((Connection) connection).close();
			} catch (Exception ex) {
				ex.printStackTrace();
			}
		}
	}
}
