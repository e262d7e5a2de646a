package unnamed;

import javax.microedition.lcdui.Image;

/**
 * One row of a list: a text and an optional icon.
 */
public class BuddyItem {
    public String name;
    /**
     * Null for none; the row height then follows the font alone.
     */
    public Image icon;

    public BuddyItem(String name, Image icon) {
        this.name = name;
        this.icon = icon;
    }

    public String toString() {
        return name;
    }
}
