package unnamed;

import java.util.Vector;

/**
 * A row of the buddy list: a group (data set, with its members) or a buddy (buddy set).
 */
public final class ListEntry extends BuddyItem {
    public BuddyData data;
    public Buddy buddy;
    /**
     * Only group entries get a members vector; for a buddy entry it stays null.
     */
    Vector members;

    ListEntry(BuddyData data) {
        super(data.name, null);
        this.data = data;
        members = new Vector();
    }

    ListEntry(Buddy buddy) {
        super(buddy.title, null);
        this.buddy = buddy;
    }
}
