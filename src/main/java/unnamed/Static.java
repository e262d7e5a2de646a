package unnamed;

import java.util.Vector;

import lib.Stack;

import shm.mobile.shmessenger.Main;

/**
 * Registry of the class ids of this package whose static state can be re-run or released through
 * cinitclones and clears; the id list is handed to the lib.Stack constructor.
 */
public final class Static extends Stack {
    /**
     * Static so that regClass can add ids before any Static is built.
     */
    private static Vector classIds;

    static {
        classIds = new Vector();
    }

    public Static() {
        // Every Static is built from the one shared id list.
        super(classIds);
    }

    /**
     * Ids are not checked for duplicates, so registering an id twice adds it twice.
     */
    public static void regClass(int classId) {
        classIds.addElement(new Integer(classId));
    }

    // Re-runs the static initialization of the class registered under this id.
    public final void cinitclones(int classId) {
        // An id with no case here, such as 10 or 11, does nothing. Keep these cases in step with
        // clears.
        switch (classId) {
        case 2: FileChooser.cinitclone(); break;
        case 3: LinkItem.cinitclone(); break;
        case 4: CreateGroupForm.cinitclone(); break;
        case 5: CharPicker.cinitclone(); break;
        case 6: IgnoreListForm.cinitclone(); break;
        case 16: ChatScreen.cinitclone(); break;
        case 24: ChoiceBox.cinitclone(); break;
        case 25: Theme.cinitclone(); break;
        case 28: Widget.cinitclone(); break;
        case 29: Strings.cinitclone(); break;
        case 30: TextField.cinitclone(); break;
        case 31: Bootstrap.cinitclone(); break;
        case 34: Main.cinitclone(); break;
        }
    }

    // Releases the static state of the class registered under this id.
    public final void clears(int classId) {
        // An id cleared here but missing from cinitclones could never be initialised again.
        switch (classId) {
        case 2: FileChooser.clears(); break;
        case 3: LinkItem.clears(); break;
        case 4: CreateGroupForm.clears(); break;
        case 5: CharPicker.clears(); break;
        case 6: IgnoreListForm.clears(); break;
        case 16: ChatScreen.clears(); break;
        case 24: ChoiceBox.clears(); break;
        case 25: Theme.clears(); break;
        case 28: Widget.clears(); break;
        case 29: Strings.clears(); break;
        case 30: TextField.clears(); break;
        case 31: Bootstrap.clears(); break;
        case 34: Main.clears(); break;
        }
    }
}
