package unnamed;

public final class DownloadChooser extends FileChooser {
	DownloadChooser(ConnectionFactory factory, Messenger display) {
		super(display);
	}

	/**
	 * Downloads on a separate thread so the UI is not blocked.
	 */
	protected final void onFileChosen(String url, long size) {
		new FileDownloadThread(this, url, size).start();
	}
}
