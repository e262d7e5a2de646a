package unnamed;

import java.util.Vector;

import javax.microedition.lcdui.Image;

public final class Contact {
	public String name;
	public String status;
	public int id;
	public boolean blocked;
	public boolean online;
	public boolean selected;
	public Vector groups;
	public CheckBoxItem checkBox;
	public Image avatar;

	/**
	 * Name and status start empty, not null, because toString returns the name.
	 */
	public Contact() {
		name = "";
		status = "";
		groups = new Vector();
	}

	public final String toString() {
		return name;
	}
}
