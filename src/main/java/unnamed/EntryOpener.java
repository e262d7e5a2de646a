/*
 * Runs as a thread that opens, read-only, the file URL of the chooser's entry at the given index
 * and passes the connection to the chooser; any failure shows the access-denied message.
 */
package unnamed;

import javax.microedition.io.file.FileConnection;

import lib.Connector;

/**
 * Opens one file system root of a chooser and lists it.
 */
final class EntryOpener extends Thread {
    private final FileChooser chooser;
    private final int index;

    EntryOpener(FileChooser chooser, int index) {
        this.chooser = chooser;
        this.index = index;
    }

    public final void run() {
        try {
            FileChooser.openEntry(chooser, (FileConnection) Connector.open("file:///" + FileChooser.getEntryNames(chooser)[index], javax.microedition.io.Connector.READ));
        } catch (Exception e) {
            e.printStackTrace();
            AppDisplay.showError(FileChooser.getAccessDeniedMessage());
        }
    }
}
