/*
 * A list row showing a buddy's title and a status icon picked by accountId's high bits and status.
 */
package unnamed;

/**
 * A conference participant row.
 */
public final class ParticipantItem extends BuddyItem {
    public Buddy buddy;

    public ParticipantItem(Buddy buddy) {
        super(buddy.title, ChatManager.statusIcons[buddy.accountId >> 4][buddy.status]);
        this.buddy = buddy;
    }
}
