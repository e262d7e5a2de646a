/*
 * Draws a tick-box row with a label and an optional icon, and flips its checked state on a select
 * key or a tap. A ToggleListener, when set, can veto each flip through allowChange.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class CheckBoxItem extends Widget {
	private boolean checked;
	private ToggleListener listener;
	private Image icon;

	public CheckBoxItem(Messenger owner, String label) {
		super(owner);
		checked = false;
		this.label = label.toString();
	}

	protected final void layout(int width, int height) {
		synchronized (lock) {
			this.width = width;
			// Example: a 14-pixel font gives height 20, and an 18-pixel font gives 22.
			this.height = AppDisplay.regularFont.getHeight() > 16 ? AppDisplay.regularFont.getHeight() + 4 : 20;
			laidOut = true;
		}
	}

	protected final void paint(Graphics g, boolean screenDirty) {
		if (!laidOut) {
			return;
		}
		// The label starts 23 pixels in, and moves right by the icon width plus 5 when an icon
		// sits between the tick and the label.
		int leftX = this.x + 23;
		if (icon != null) {
			leftX += 5 + icon.getWidth();
		}
		g.clipRect(this.x + padX, this.y, this.width - 2 * padX, this.height);
		g.setColor(Theme.colorTab);
		g.setFont(AppDisplay.regularFont);
		g.drawString(label, leftX, this.y + this.height - 3, Graphics.LEFT | Graphics.BOTTOM);
		if (checked) {
			g.drawImage(Theme.tickedImage, this.x + 5, this.y + this.height - 3, Graphics.LEFT | Graphics.BOTTOM);
		} else {
			g.drawImage(Theme.untickedImage, this.x + 5, this.y + this.height - 3, Graphics.LEFT | Graphics.BOTTOM);
		}
		if (icon != null) {
			g.drawImage(icon, this.x + 8 + Theme.tickedImage.getWidth(), this.y + this.height - 3, Graphics.LEFT | Graphics.BOTTOM);
		}
	}

	protected final boolean keyPressed(int keyCode) {
		if (keyHandler != null && keyHandler.handleKey(keyCode)) {
			return true;
		}
		// Other keys are declined so the container can handle them.
		if (keyCode != -5 && keyCode != -42 && keyCode != 13 && keyCode != 10 && keyCode != '5') {
			return false;
		}
		// A vetoed change still consumes the key, unlike a vetoed tap, which returns false.
		if (listener == null || listener.allowChange(this)) {
			setChecked(!checked);
		}
		return true;
	}

	protected final boolean keyReleased(int keyCode) {
		return false;
	}

	protected final boolean pointerReleased(int x, int y) {
		if (listener != null && !listener.allowChange(this)) {
			return false;
		}
		setChecked(!checked);
		return true;
	}

	public final void setListener(ToggleListener listener) {
		this.listener = listener;
	}

	public final void setIcon(Image icon) {
		this.icon = icon;
	}

	public final boolean isChecked() {
		return checked;
	}

	/**
	 * Repaints through the owner only while visible.
	 */
	public final void setChecked(boolean checked) {
		this.checked = checked;
		if (visible) {
			owner.refresh();
		}
	}

	public final void setLabel(String label) {
		this.label = label.toString();
		if (visible) {
			owner.refresh();
		}
	}
}
