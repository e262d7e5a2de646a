/*
 * Draws a labelled bar filled in proportion to value over maximum, and redraws through
 * refreshIfVisible whenever either one changes.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.game.Sprite;

public class ProgressBar extends Widget {
	private String label = "";
	protected long maximum;
	protected long value;

	public ProgressBar(Messenger owner, String label) {
		super(owner);
		this.maximum = 100L;
		this.value = 0L;
		this.label = label.toString();
	}

	public ProgressBar(Messenger owner) {
		super(owner);
		this.maximum = 100L;
		this.value = 0L;
	}

	protected final void layout(int width, int height) {
		this.width = width;
		this.height = AppDisplay.regularFont.getHeight() + 4 + 20;
		laidOut = true;
	}

	protected final void paint(Graphics g, boolean screenDirty) {
		if (!laidOut) {
			return;
		}
		g.setColor(Theme.colorFieldBg);
		// Only the label depends on screenDirty; the bar is drawn on every call.
		if (screenDirty) {
			g.setFont(AppDisplay.defaultFont);
			g.drawString(label, this.x + 4, this.y + 2, Graphics.LEFT | Graphics.TOP);
		}
		AppDisplay.drawFrame(g, Theme.boxImage, this.x + 2, this.y + AppDisplay.defaultFont.getHeight() + 4, width - 4, 16);
		// This is the filled width in pixels: value 50 of 100 with width 106 gives 50. A maximum
		// of 0 makes this division throw ArithmeticException.
		long cell = value * (width - 6) / maximum;
		int x = this.x + 3;

		while (cell > 0) {
			// Each call copies at most 96 columns of boxFocusImage, as two 8-pixel rows taken from
			// its y 0 and y 16, and the loop repeats until the whole fill is drawn.
			int w = (int) (cell > 96L ? 96L : cell);
			g.drawRegion(Theme.boxFocusImage, 0, 0, w, 8, Sprite.TRANS_NONE, x, this.y + AppDisplay.regularFont.getHeight() + 4,
					Graphics.LEFT | Graphics.TOP);
			g.drawRegion(Theme.boxFocusImage, 0, 16, w, 8, Sprite.TRANS_NONE, x, this.y + AppDisplay.regularFont.getHeight() + 12,
					Graphics.LEFT | Graphics.TOP);
			cell -= w;
			x += w;
		}
	}

	protected boolean keyPressed(int keyCode) {
		return keyHandler != null && keyHandler.handleKey(keyCode);
	}

	protected final boolean keyReleased(int keyCode) {
		return false;
	}

	public final void setMaximum(long value) {
		maximum = value;
		refreshIfVisible();
	}

	public final void setValue(long value) {
		// Out-of-range values are ignored, and setMaximum does not adjust a value already above a
		// new maximum.
		if (value < 0L || value > maximum) {
			return;
		}
		this.value = value;
		refreshIfVisible();
	}

	public final long getValue() {
		return value;
	}
}
