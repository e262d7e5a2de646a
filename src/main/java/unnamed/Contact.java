package unnamed;

import java.util.Vector;

import javax.microedition.lcdui.Image;

public final class Contact {
	public String name;
	public String secret;
	public int id;
	public boolean enabled;
	public boolean online;
	public boolean connected;
	public Vector ignoreList;
	public CheckBoxItem checkBox;
	public Image avatar;

	/**
	 * Name and secret start empty, not null, because toString returns the name.
	 */
	public Contact() {
		name = "";
		secret = "";
		ignoreList = new Vector();
	}

	public final String toString() {
		return name;
	}
}
