/*
 * Holds a contact's account, name, display title, status and pending flag; sameAs matches two
 * buddies by account id and name only, never by title.
 */
package unnamed;

/**
 * One contact of an IM account. Status 1 means offline.
 */
public final class Buddy {
    public int accountId;
    public String name;
    public String title;
    public int status;
    public boolean pending;

    public Buddy(int accountId, String name) {
        this.accountId = accountId;
        this.name = name;
        this.title = name;
        this.status = 1;
    }

    public final boolean sameAs(Buddy other) {
        return other.accountId == accountId && other.name.equals(name);
    }
}
