/*
 * Lets the user browse the device file system and pick a file, which subclasses receive through
 * onFileChosen. A DirectoryLoader thread fills entryNames and calls setEntryCount to list the
 * roots. Choosing a root starts an EntryOpener thread, and openEntry then lists that directory and
 * sets mode to 1. After that, mode counts depth: entering a folder adds one, ".." subtracts one,
 * and ".." at depth 1 returns to the root list (mode 0).
 */
package unnamed;

import java.io.IOException;
import java.util.Enumeration;

import javax.microedition.io.file.FileConnection;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public abstract class FileChooser extends BaseList implements BuddyListener, CommandListener {
	private static String closeLabel;
	private static String fileTitle;
	private static String accessDeniedMessage;

	private final Command closeCommand;

	private FileConnection connection;
	private int mode, entryCount;
	private String[] entryNames;

	public static void cinitclone() {
		closeLabel = Strings.get("shGUICmdClose");
		fileTitle = Strings.get("shGUIFileChooserTitle");
		accessDeniedMessage = Strings.get("shGUIMsgAccessDenied");
	}

	public FileChooser(Messenger display) {
		super(display);
		mode = 0;
		// A fixed ten-slot buffer that the loader fills through getEntryNames; entryCount says how
		// many slots are valid.
		entryNames = new String[10];
		entryCount = 0;
		closeCommand = new Command(this, closeLabel);
		label = fileTitle;
		setBuddyListener(this);
		setListener(this);
		setDefaultCommand(closeCommand);

		new DirectoryLoader(this).start();
	}

	private void showEntries() {
		clearItems();
		for (int i = 0; i < entryCount; i++) {
			addItem(new BuddyItem(entryNames[i], Theme.rootIconImage));
		}
	}

	private void listDirectory() throws IOException {
		Enumeration current = connection.list();
		clearItems();
		// Row 0 is always "..", which selectItem relies on.
		addItem(new BuddyItem("..", Theme.upIconImage));

		while (current.hasMoreElements()) {
			String entry = (String) current.nextElement();
			Image icon = entry.endsWith("/") ? Theme.folderIconImage : Theme.fileIconImage;
			addItem(new BuddyItem(entry, icon));
		}
	}

	public final void selectItem(int index) {
		if (mode == 0) {
			new EntryOpener(this, index).start();
			return;
		}

		try {
			if (mode == 1 && index == 0) {
				showEntries();
				mode = 0;
				return;
			}

			String current = getItem(index).name;
			// JSR-75 setFileConnection also accepts ".." to move to the parent. Example: at mode
			// 1, choosing "pics/" lists that folder and sets mode 2, and its ".." brings mode back
			// to 1.
			connection.setFileConnection(current);

			if (current.endsWith("/") || current.equals("..")) {
				listDirectory();
				if (index != 0) {
					mode++;
				} else {
					mode--;
				}
			} else {
				onFileChosen("file://" + connection.getPath() + connection.getName(), connection.fileSize());
				display.goBack(this);
			}
		} catch (Exception error) {
			error.printStackTrace();
			AppDisplay.showError(accessDeniedMessage);
		}
	}

	public final void handleCommand(Command command) {
		if (command.equals(closeCommand)) {
			display.goBack(this);
		}
	}

	public final void paint(Graphics g, boolean screenDirty) {
		super.paint(g, screenDirty);
	}

	public final void show() {
		display.show(this);
	}

	public final void back() {
		display.goBack(this);
	}

	protected abstract void onFileChosen(String url, long size);

	// Accessors used by the loader threads
	static String[] getEntryNames(FileChooser chooser) {
		return chooser.entryNames;
	}

	static void setEntryCount(FileChooser chooser, int count) {
		chooser.entryCount = count;
		chooser.showEntries();
	}

	static void openEntry(FileChooser chooser, FileConnection connection) throws IOException {
		chooser.connection = connection;
		chooser.listDirectory();
		chooser.mode = 1;
	}

	static String getAccessDeniedMessage() {
		return accessDeniedMessage;
	}

	public static void clears() {
		closeLabel = null;
		fileTitle = null;
		accessDeniedMessage = null;
	}

	static {
		Static.regClass(2);
		cinitclone();
	}
}
