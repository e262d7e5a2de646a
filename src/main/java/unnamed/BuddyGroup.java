package unnamed;

import java.util.Hashtable;

/**
 * A conference. Its buddies table is created empty and filled by callers.
 */
public final class BuddyGroup {
	public String name;

	public String title;

	public int accountId;

	public Hashtable buddies;

	public BuddyGroup(int accountId, String name, String title) {
		this.buddies = new Hashtable();
		this.name = name;
		this.accountId = accountId;
		this.title = title;
	}
}
