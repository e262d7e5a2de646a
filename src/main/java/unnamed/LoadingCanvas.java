/*
 * Full-screen platform canvas placed in front of the main AppDisplay. Until the main canvas is
 * visible, laid out and initialized, it paints a splash with the icon and a loading text; after
 * that it delegates painting to the main canvas. Size changes, show and hide notifications, and
 * key and pointer events are passed to the main canvas, and exceptions from the event handlers are
 * printed rather than thrown.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

import lib.Canvas;
import lib.Display;

public final class LoadingCanvas extends Canvas {
	private final String loadingText;

	Display display;

	private AppDisplay mainCanvas;

	private Image icon;

	public LoadingCanvas(AppDisplay app, Display display, AppDisplay mainCanvas) {
		loadingText = Strings.get("shGUIMsgLoading");

		// If the icon fails to load it stays null and the splash shows only the text.
		try {
			icon = Image.createImage(getClass().getResourceAsStream("/icon.png"));
		} catch (Exception e) {
			e.printStackTrace();
		}

		this.display = display;
		this.mainCanvas = mainCanvas;
		setFullScreenMode(true);
	}

	public final void PAINT(Graphics graphics) {
		try {
			graphics.setClip(0, 0, getWidth(), getHeight());

			if (mainCanvas.visible && mainCanvas.laidOut && AppDisplay.initialized) {
				// The icon is released on the first delegated paint, so any later splash shows
				// only the text.
				icon = null;
				mainCanvas.paint(graphics, true);
			} else {
				graphics.setColor(16777215);
				graphics.fillRect(0, 0, getWidth(), getHeight());

				if (icon != null) {
					graphics.drawImage(icon, getWidth() / 2, getHeight() / 2 - 10,
							Graphics.HCENTER | Graphics.TOP);
				}

				graphics.setColor(4228798);
				graphics.setFont(AppDisplay.defaultFont);
				// The text is centred on a point shifted right by half the width of "...". It is
				// placed one icon height below the middle of the screen. With a 32 px icon on a
				// 320 px tall screen, the icon spans 150 to 182 and the text starts at 192.
				graphics.drawString(loadingText,
						(getWidth() + AppDisplay.defaultFont.stringWidth("...")) / 2,
						getHeight() / 2 + (icon == null ? 0 : icon.getHeight()),
						Graphics.HCENTER | Graphics.TOP);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	protected final void sizeChanged(int width, int height) {
		mainCanvas.setSize(width, height);
		mainCanvas.repaint();
	}

	protected final void showNotify() {
		// The main canvas is sized from this canvas only if it has not been laid out yet.
		if (!mainCanvas.laidOut) {
			mainCanvas.setSize(getWidth(), getHeight());
		}

		mainCanvas.setActive(true);
		mainCanvas.setShown(true);
		mainCanvas.current = mainCanvas;
	}

	protected final void hideNotify() {
		// The main canvas timer is cancelled while hidden; a new one starts when it is shown again.
		mainCanvas.timer.cancel();
		mainCanvas.setShown(false);
		mainCanvas.setActive(false);
	}

	protected final void keyReleased(int keyCode) {
		try {
			mainCanvas.keyReleased(keyCode);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	protected final void keyPressed(int keyCode) {
		try {
			mainCanvas.keyPressed(keyCode);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	protected final void keyRepeated(int keyCode) {
		try {
			mainCanvas.keyRepeated(keyCode);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	protected final void pointerPressed(int x, int y) {
		try {
			mainCanvas.pointerPressed(x, y);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	protected final void pointerReleased(int x, int y) {
		try {
			mainCanvas.pointerReleased(x, y);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	protected final void pointerDragged(int x, int y) {
		try {
			mainCanvas.pointerDragged(x, y);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
}
