package unnamed;

public final class UploadChooser extends FileChooser {
	/**
	 * Only display reaches FileChooser; the factory argument is not stored.
	 */
	UploadChooser(ConnectionFactory factory, Messenger display) {
		super(display);
	}

	/**
	 * Uploads on a separate thread so the UI is not blocked.
	 */
	protected final void onFileChosen(String url, long size) {
		// Each chosen file starts its own thread, so two choices run two uploads.
		new FileUploadThread(this, url, size).start();
	}
}
