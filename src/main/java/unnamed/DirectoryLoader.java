/*
 * Runs as a thread that fills the chooser's entry-name array with the file system roots and
 * records how many it stored; any failure shows the access-denied message.
 */
package unnamed;

import java.util.Enumeration;

import javax.microedition.io.file.FileSystemRegistry;

/**
 * Lists the file system roots into a chooser.
 */
final class DirectoryLoader extends Thread {
    private final FileChooser chooser;

    DirectoryLoader(FileChooser chooser) {
        this.chooser = chooser;
    }

    public final void run() {
        try {
            String[] names = FileChooser.getEntryNames(chooser);
            int count = 0;
            // Stops at the array's length, so extra roots are dropped: a 4-slot array with 6 roots
            // stores the first 4 and a count of 4.
            for (Enumeration roots = FileSystemRegistry.listRoots(); roots.hasMoreElements() && count < names.length;)
                names[count++] = (String) roots.nextElement();
            FileChooser.setEntryCount(chooser, count);
        } catch (Exception e) {
            e.printStackTrace();
            AppDisplay.showError(FileChooser.getAccessDeniedMessage());
        }
    }
}
