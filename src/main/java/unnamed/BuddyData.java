package unnamed;

/**
 * Identity of a buddy-list group: the account it belongs to and its name.
 */
public final class BuddyData {
    /**
     * Groups match on both fields, so one name under two accounts makes two groups.
     */
    public int accountId;
    public String name;

    public BuddyData(int accountId, String name) {
        this.accountId = accountId;
        this.name = name;
    }
}
