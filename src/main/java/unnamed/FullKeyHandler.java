/*
 * Consumes the '*' key by closing the active menu and the smiley picker, and declines every other
 * key.
 */
package unnamed;

public final class FullKeyHandler implements KeyHandler {
	FullKeyHandler() {
	}

	public final boolean handleKey(int keyCode) {
		if (keyCode == '*') {
			DisplayManager.activeMenu.close();
			ChatScreen.smileyPicker.close();
			return true;
		}
		return false;
	}
}
