/*
 * Callbacks for input popups; CharPicker calls charEntered, then inputClosed.
 */
package unnamed;

public interface InputListener {
	void charEntered(char c);

	void inputClosed();

	void keyEntered(int keyCode);

	void textEntered(String text);

	void setCaretVisible(boolean visible);
}
