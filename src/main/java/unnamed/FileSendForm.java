/*
 * File chooser tied to a chat; each chosen file is sent by a new FileSendThread.
 */
package unnamed;

public final class FileSendForm extends FileChooser {
	final ChatScreen chat;

	FileSendForm(ChatScreen chat, Messenger messenger) {
		super(messenger);
		this.chat = chat;
	}

	protected final void onFileChosen(String url, long length) {
		new FileSendThread(this, url, length).start();
	}
}
