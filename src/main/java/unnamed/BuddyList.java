/*
 * Rebuilds its BaseList rows from two Vectors: accounts, and groups held as ListEntry objects,
 * each with a BuddyData and a members Vector of Buddy. refresh emits one header row per account,
 * then each of that account's groups followed by a new ListEntry row for each buddy. The list is
 * its own listener, so selectItem turns a chosen buddy row into a chat. The mutators call refresh
 * themselves, or leave it to the caller when repaint is false. Avatars are looked up in
 * Main.instance.avatars under the account id followed by the buddy name.
 */
package unnamed;

import java.util.Vector;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

import shm.mobile.shmessenger.Main;

/**
 * The buddy list: for each connected account its groups and their buddies, with status icons or
 * small avatars. Fire on a buddy opens the chat with it.
 */
public final class BuddyList extends BaseList implements BuddyListener {
    private final Vector accounts = new Vector();
    /**
     * ListEntry groups in the order they were added; refresh shows them in this order under their
     * account.
     */
    private final Vector groups = new Vector();

    BuddyList(Messenger owner) {
        super(owner);
        setLabel(Strings.get("buddyListTitle"));
        setBuddyListener(this);
    }

    public final void addAccount(Contact account) {
        if (!accounts.contains(account))
            accounts.addElement(account);
        refresh();
    }

    final void removeAccount(Contact account) {
        accounts.removeElement(account);
        // Walks backwards so removing an element does not skip the next one; all groups of the
        // account are removed with it.
        for (int i = groups.size() - 1; i >= 0; i--)
            if (((ListEntry) groups.elementAt(i)).data.accountId == account.id)
                groups.removeElementAt(i);
        refresh();
    }

    final void clear() {
        accounts.removeAllElements();
        groups.removeAllElements();
        refresh();
    }

    public final int groupIndexOf(int accountId, String name) {
        for (int i = 0; i < groups.size(); i++) {
            BuddyData data = ((ListEntry) groups.elementAt(i)).data;
            if (data.accountId == accountId && data.name.equals(name))
                return i;
        }
        return -1;
    }

    /** Finds the group, or adds it at the end. **/
    public final int ensureGroupIndex(int accountId, String name) {
        int i = groupIndexOf(accountId, name);
        if (i == -1) {
            // With 3 groups, an unknown name gets index 3.
            groups.addElement(new ListEntry(new BuddyData(accountId, name)));
            i = groups.size() - 1;
        }
        return i;
    }

    /** A buddy is in one group of its account; a new index moves it there. **/
    public final void addBuddy(Buddy buddy, int groupIndex, boolean repaint) {
        // Removing first keeps the buddy in at most one group; a negative index only removes it.
        removeBuddy(buddy, false);
        if (groupIndex >= 0)
            ((ListEntry) groups.elementAt(groupIndex)).members.addElement(buddy);
        if (repaint)
            refresh();
    }

    public final void removeBuddy(Buddy buddy, boolean repaint) {
        for (int i = 0; buddy != null && i < groups.size(); i++) {
            Vector members = ((ListEntry) groups.elementAt(i)).members;
            // Matches by sameAs, so a different Buddy object with the same account and name is
            // removed too; walking backwards means no element is skipped after a removal.
            for (int j = members.size() - 1; j >= 0; j--)
                if (((Buddy) members.elementAt(j)).sameAs(buddy))
                    members.removeElementAt(j);
        }
        if (repaint)
            refresh();
    }

    public final void moveBuddy(Buddy buddy, String fromGroup, String toGroup) {
        addBuddy(buddy, ensureGroupIndex(buddy.accountId, toGroup), true);
    }

    /** Asks for the small avatar of a new buddy when avatars are shown. **/
    public final void register(Buddy buddy) {
        // The cache key is the account id joined to the name, so account 17 and "bob" give
        // "17bob"; the request goes out only when avatars are on, Main.hasFlag with 64 holds for
        // the account, and nothing is cached yet.
        if ("true".equals(Main.settings.get("imAvatars")) && Main.hasFlag(buddy.accountId, 64)
                && Main.instance.avatars.get(buddy.accountId + buddy.name) == null)
            Main.connection.requestAvatar(buddy.accountId, buddy.name, 32, 32);
    }

    final Vector getGroups() {
        return groups;
    }

    final Vector getBuddies(int accountId) {
        Vector v = new Vector();
        for (int i = 0; i < groups.size(); i++) {
            ListEntry group = (ListEntry) groups.elementAt(i);
            // The account test sits in the inner loop's condition, so groups of other accounts add
            // nothing.
            for (int j = 0; group.data.accountId == accountId && j < group.members.size(); j++)
                v.addElement(group.members.elementAt(j));
        }
        return v;
    }

    /** The group of the selected buddy, or null when no buddy is selected. **/
    final ListEntry getSelectedGroup() {
        BuddyItem row = getSelected();
        // Header and group rows carry no buddy, so only a buddy row yields a group.
        if (!(row instanceof ListEntry) || ((ListEntry) row).buddy == null)
            return null;
        for (int i = 0; i < groups.size(); i++)
            if (((ListEntry) groups.elementAt(i)).members.contains(((ListEntry) row).buddy))
                return (ListEntry) groups.elementAt(i);
        return null;
    }

    /** Builds the rows again from the accounts and groups. **/
    public final void refresh() {
        synchronized (lock) {
            // The selection is kept by position, not by row, so it can land on another row when
            // earlier rows were added or removed; setSelectedIndex clamps it to the new end.
            // Working under lock keeps two refreshes from interleaving their addItem calls.
            int selected = getSelectedIndex();
            clearItems();
            for (int a = 0; a < accounts.size(); a++) {
                Contact account = (Contact) accounts.elementAt(a);
                // The bits above the low four of the account id index the protocol name; this
                // header row is a plain BuddyItem, so selecting it opens nothing.
                addItem(new BuddyItem(UiListener.protocolNames[account.id >> 4] + " (" + account.name + ")", account.avatar));
                for (int g = 0; g < groups.size(); g++) {
                    ListEntry group = (ListEntry) groups.elementAt(g);
                    if (group.data.accountId != account.id)
                        continue;
                    // The stored group object itself is added as its row.
                    addItem(group);
                    for (int i = 0; i < group.members.size(); i++) {
                        Buddy buddy = (Buddy) group.members.elementAt(i);
                        ListEntry row = new ListEntry(buddy);
                        Image avatar = (Image) Main.instance.avatars.get(buddy.accountId + buddy.name);
                        // The status must be 0 to 3, matching the four icons that ChatManager
                        // builds for each protocol.
                        Image status = ChatManager.statusIcons[buddy.accountId >> 4][buddy.status];
                        row.name = "  " + buddy.title;
                        row.icon = status;
                        if (avatar != null && "true".equals(Main.settings.get("imAvatars"))) {
                            // the status shows in the avatar's corner
                            row.icon = Image.createImage(avatar.getWidth(), avatar.getHeight());
                            Graphics gr = row.icon.getGraphics();
                            gr.drawImage(avatar, 0, 0, Graphics.LEFT | Graphics.TOP);
                            gr.drawImage(status, avatar.getWidth(), avatar.getHeight(), Graphics.RIGHT | Graphics.BOTTOM);
                        }
                        addItem(row);
                    }
                }
            }
            setSelectedIndex(selected);
        }
    }

    public final void selectItem(int index) {
        BuddyItem row = getItem(index);
        // Only buddy rows open and activate a chat; header and group rows do nothing.
        if (row instanceof ListEntry && ((ListEntry) row).buddy != null)
            ChatManager.instance.openChat(((ListEntry) row).buddy).activate();
    }
}
