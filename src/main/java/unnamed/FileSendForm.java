package unnamed;

/**
 * Picks a local file and streams it to the chat's buddy.
 */
public final class FileReceiveForm extends FileChooser {
	final ChatScreen chat;

	FileReceiveForm(ChatScreen chat, Messenger messenger) {
		super(messenger);
		this.chat = chat;
	}

	protected final void onFileChosen(String url, long length) {
		// The transfer runs on its own thread to keep file I/O off the UI thread.
		new FileReceiveThread(this, url, length).start();
	}
}
