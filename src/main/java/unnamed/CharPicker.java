/*
 * Shows a popup grid of 31 punctuation characters at the bottom of the screen and hands the chosen
 * one to an InputListener. setListener resets the cursor to the first cell, stores the listener
 * and shows the popup. layout sizes the grid from the font, and setPosition needs those sizes to
 * centre the grid and pin the panel to the bottom. Keys move a wrapping cursor, and a select key
 * or a tap on a cell calls charEntered, then inputClosed, then leaves.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

public final class CharPicker extends Widget {
	private static String selectLabel;
	private static String cancelLabel;

	private char[] chars;
	private int cellWidth;
	private int rowHeight;
	private int columns;
	private int rows;
	private int gridX;
	private int panelHeight;
	private int cursorRow;
	private int cursorColumn;
	private InputListener listener;

	public static void cinitclone() {
		selectLabel = Strings.get("shGUICmdSelect");
		cancelLabel = Strings.get("shGUICmdCancel");
	}

	protected CharPicker() {
		super(Widget.display);
		chars =
				new char[]{'.', ',', '\'', '?', '!', '"', '-', '(', ')', '@', '/', ':', '_', ';', '+', '&', '%', '*',
						'=', '<', '>', '$', '[', ']', '{', '}', '\\', '~', '^', '#', '|'};
	}

	protected final void layout(int width, int height) {
		this.width = width;
		this.height = height;
		cellWidth = AppDisplay.gridFont.charWidth('M') + 4;
		// Example: an 'M' 8 pixels wide gives cellWidth 12, and width 176 then gives 172 / 12 = 14
		// columns, so 31 characters fill 2 rows and spill 3 into a third. When width - 4 is less
		// than cellWidth, columns is 0 and the next division throws ArithmeticException.
		columns = (this.width - 4) / cellWidth;
		rows = chars.length / columns;
		if (chars.length % columns != 0) {
			++rows;
		}
		rowHeight = AppDisplay.gridFont.getHeight() + 4;
		// The 10 extra pixels are the 5-pixel margins above and below the grid, which paint and
		// pointerReleased offset by.
		panelHeight = rows * rowHeight + 10;
		laidOut = true;
	}

	protected final void setPosition(int x, int y) {
		// Must follow layout. Example: x 0, width 176 and a 168-pixel grid give gridX 4, and the
		// panel's top moves down so it ends at the bottom of the given area.
		gridX = (x + width - cellWidth * columns) / 2;
		super.setPosition(x, y + height - panelHeight);
	}

	protected final boolean keyPressed(int keyCode) {
		if (keyHandler != null && keyHandler.handleKey(keyCode)) {
			return true;
		}
		// This code leaves without calling the listener at all.
		if (keyCode == -7) {
			display.goBack(this);
			return true;
		}
		// The character is reported before inputClosed, and the popup is left last.
		if (keyCode == -5 || keyCode == -6 || keyCode == -42 || keyCode == '5') {
			listener.charEntered(chars[cursorRow * columns + cursorColumn]);
			listener.inputClosed();
			display.goBack(this);
			return true;
		}

		if (keyCode == -3 || keyCode == -38 || keyCode == '4') {
			--cursorColumn;
		} else if (keyCode == -4 || keyCode == -39 || keyCode == '6') {
			++cursorColumn;
		} else if (keyCode == -1 || keyCode == '2') {
			--cursorRow;
		} else if (keyCode == -2 || keyCode == '8') {
			++cursorRow;
		}

		// Stepping left from column 0 goes to the last column of the row above, and stepping right
		// past the end goes to the next row; rows then wrap top to bottom.
		if (cursorColumn < 0) {
			--cursorRow;
			cursorColumn = columns - 1;
		}

		if (cursorColumn >= columns) {
			cursorColumn = 0;
			++cursorRow;
		}

		if (cursorRow < 0) {
			cursorRow = rows - 1;
		}

		if (cursorRow >= rows) {
			cursorRow = 0;
		}

		// The last row may be partly filled. Example: with 31 characters in 14 columns, row 2
		// holds only indices 28-30, so landing on row 2, column 5 (index 33) resets the cursor to
		// the first cell.
		if (cursorRow * columns + cursorColumn >= chars.length) {
			cursorRow = 0;
			cursorColumn = 0;
		}

		super.refreshIfVisible();
		return true;
	}

	protected final boolean keyReleased(int keyCode) {
		return false;
	}

	protected final boolean pointerReleased(int x, int y) {
		int posY;
		// A tap above the panel closes it without choosing anything.
		if (y < this.y) {
			display.goBack(this);
			return true;
		}
		int posX = (x - gridX) / cellWidth;
		// Example: 30 pixels below the 5-pixel margin with rowHeight 16 is row 1, so column 3 of
		// 14 is index 17. An index past the last character is ignored, but the tap is still
		// consumed.
		posY = (y - this.y - 5) / rowHeight;
		posY = posY * columns + posX;
		if (posY < chars.length) {
			listener.charEntered(chars[posY]);
			listener.inputClosed();
			display.goBack(this);
		}
		return true;
	}

	protected final void paint(Graphics g, boolean screenDirty) {
		AppDisplay.drawFrame(g, Theme.scrollImage, x, y, width, panelHeight);
		g.setColor(Theme.colorNote);
		g.drawRect(gridX, y + 5, cellWidth * columns - 1, panelHeight - 11);
		g.setFont(AppDisplay.gridFont);
		int i = 1;
		while (i < rows) {
			g.drawLine(gridX, y + 5 + rowHeight * i, gridX + cellWidth * columns - 1, y + 5 + rowHeight * i);
			++i;
		}

		for (i = 1; i < columns; ++i) {
			g.drawLine(gridX + cellWidth * i, y + 5, gridX + cellWidth * i, y + 5 + rowHeight * rows - 1);
		}

		g.setColor(Theme.colorInfo);
		g.fillRect(gridX + cellWidth * cursorColumn + 1, y + rowHeight * cursorRow + 6, cellWidth - 1, rowHeight - 1);
		g.setColor(Theme.colorWarning);
		i = 0;

		// The break only fires in the last row, because rows was rounded up from chars.length /
		// columns.
		for (int row = 0; row < rows; ++row) {
			for (int j = 0; j < columns; ++j) {
				g.drawChar(chars[i], gridX + cellWidth * j + (cellWidth - AppDisplay.gridFont.charWidth(chars[i])) / 2,
						y + 7 + rowHeight * row, 0);
				++i;
				if (i >= chars.length) {
					break;
				}
			}
		}

		display.drawSoftKeys(g, selectLabel, cancelLabel);
	}

	protected final void setListener(InputListener listener) {
		cursorColumn = 0;
		cursorRow = 0;
		this.listener = listener;
		display.show(this);
	}

	public final void cancel() {
		display.goBack(this);
	}

	public static void clears() {
		selectLabel = null;
		cancelLabel = null;
	}

	public final void refreshIfVisible() {
		super.refreshIfVisible();
	}

	static {
		Static.regClass(5);
		cinitclone();
	}
}
