/*
 * A BuddyItem with no icon that also carries a separate label, read through getLabel.
 */
package unnamed;

public final class LabeledItem extends BuddyItem {
	private String label;

	public LabeledItem(String label, String text) {
		super(text, null);
		this.label = label;
	}

	public final String getLabel() {
		return label;
	}
}
