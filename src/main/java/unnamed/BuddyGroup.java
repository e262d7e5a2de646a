package unnamed;

import java.util.Hashtable;

/**
 * Buddy group or conference. Its buddies table is created empty and filled by callers.
 */
public final class BuddyGroup {
	public String name;

	public String id;

	public int index;

	public Hashtable buddies;

	public BuddyGroup(int index, String name, String id) {
		this.buddies = new Hashtable();
		this.name = name;
		this.index = index;
		this.id = id;
	}
}
