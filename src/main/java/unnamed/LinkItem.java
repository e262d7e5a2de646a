/*
 * Shows one line of text with an optional icon, finds a web address in it, and opens that address
 * on a select key or a tap. Text wider than its area scrolls in quarter-width steps. Keys scroll
 * it while the item is focused, and a shared RequestMonitor thread scrolls it while the item is
 * visible and unfocused.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class LinkItem extends Widget {
	private static RequestMonitor scroller;
	private String text;
	int scrollDirection;
	private String url;
	private int textWidth, scrollOffset;
	private Image icon;

	public LinkItem(Messenger owner) {
		super(owner);
		this.padX = 2;
		this.padY = 4;
		scrollDirection = 0;
	}

	protected final void layout(int width, int height) {
		this.width = width;
		// Example: with padY 4, a 12-pixel font is raised to 14, which gives a height of 14 + 8 =
		// 22.
		this.height = AppDisplay.defaultFont.getHeight() > 14 ? AppDisplay.defaultFont.getHeight() : 14;
		this.height += padY * 2;
		laidOut = true;
	}

	/**
	 * A visible item restarts scrolling from the left edge and is queued with the shared scroller. A
	 * clean one is taken off the queue.
	 */
	protected final void setVisible(boolean visible) {
		super.setVisible(visible);
		if (visible) {
			scrollOffset = 0;
			scrollDirection = 1;
			scroller.addRequest(this);
		} else {
			scroller.removeRequest(this);
		}
	}

	protected final void setFocused(boolean focused) {
		super.setFocused(focused);
		// A focused item leaves the queue so only keys scroll it, and it rejoins when focus moves
		// away.
		if (focused) {
			scroller.removeRequest(this);
		} else {
			scroller.addRequest(this);
		}
	}

	protected final void paint(Graphics g, boolean screenDirty) {
		g.clipRect(x, y, width, height);
		AppDisplay.drawFrame(g, Theme.bannerImage, x + padX, y + padY - 2, width - 2 * padX, height - 2 * padY + 4);

		if (icon != null) {
			g.drawImage(icon, x + 5, y + height / 2, Graphics.LEFT | Graphics.VCENTER);
		}
		if (text != null) {
			g.clipRect(x + padX + (icon != null ? icon.getWidth() : 0) + 10, y + padY,
					width - 12 - 2 * padX - (icon != null ? icon.getWidth() : 0), y + height);
			g.setFont(url == null ? AppDisplay.defaultFont : AppDisplay.linkFont);
			g.setColor(url == null ? Theme.colorFieldText : Theme.colorDropBg);
			// scrollOffset is zero or negative, so it shifts the text left inside the clip set
			// above.
			g.drawString(text, x + padX + scrollOffset + 10 + (icon != null ? icon.getWidth() : 0), y + height - padY, Graphics.LEFT | Graphics.BOTTOM);
		}
	}

	final boolean scrollLeft() {
		if (scrollOffset < 0) {
			// Example: with width 160, an offset of -100 moves to -60, then -20, then 20, which is
			// clamped to 0. False is returned only once the offset is already 0.
			scrollOffset = scrollOffset + (width / 4);
			if (scrollOffset > 0) {
				scrollOffset = 0;
				refreshIfVisible();
				return true;
			}
			refreshIfVisible();
			return true;
		}
		return false;
	}

	final boolean scrollRight() {
		// The visible area is width minus the icon width, 12 and both pads. Example: width 160, no
		// icon and padX 2 give 144, so a 300-pixel text moves 0, -40, -80, -120, -160 and then
		// stops, since -160 + 300 fits.
		if (scrollOffset + textWidth > width - (icon != null ? icon.getWidth() : 0) - 12 - 2 * padX) {
			scrollOffset = scrollOffset - (width / 4);
			refreshIfVisible();
			return true;
		}
		return false;
	}

	protected final boolean keyPressed(int keyCode) {
		if ((keyCode == -5 || keyCode == -42) && url != null) {
			display.openUrl(url);
			return true;
		}
		// When the text fits, all keys except select are declined. The two scroll codes are
		// consumed even when the text is already at an edge.
		if (textWidth <= width - (icon != null ? icon.getWidth() : 0) - 12 - 2 * padX) {
			return false;
		}
		if (keyCode == -3) {
			scrollLeft();
			return true;
		}
		if (keyCode == -4) {
			scrollRight();
			return true;
		}
		return false;
	}

	protected final boolean pointerReleased(int x, int y) {
		if (url != null) {
			display.openUrl(url);
			return true;
		}
		return false;
	}

	public final void setText(String text) {
		url = null;
		String line = text.replace('\n', ' ');
		line = line.replace('\r', ' ');
		this.text = line;
		textWidth = AppDisplay.defaultFont.stringWidth(line);
		scrollOffset = 0;
		scrollDirection = 1;
		int urlStart;
		int httpStart = line.indexOf("http://");
		if ((urlStart = httpStart != -1 ? httpStart : line.indexOf("https://")) == -1) {
			urlStart = line.indexOf("www.");
		}
		if (urlStart == -1 && (urlStart = line.indexOf("wap.")) > 0 && line.charAt(urlStart - 1) != ' ') {
			urlStart = -1;
		}
		if (urlStart != -1) {
			line = line.substring(urlStart);
			int len = line.indexOf(' ');
			if (len == -1) {
				len = line.length();
			}
			url = line.substring(0, len);
		}
		refreshIfVisible();
	}

	public final void setIcon(Image icon) {
		this.icon = icon;
		refreshIfVisible();
	}

	/**
	 * Starts the single scroller thread shared by all link items. setVisible and setFocused use it,
	 * so it must exist before any item is painted.
	 */
	public static void cinitclone() {
		scroller = new RequestMonitor();
		scroller.start();
	}

	public static void clears() {
		scroller = null;
	}

	static {
		Static.regClass(3);
		cinitclone();
	}
}
