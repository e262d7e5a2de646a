/*
 * Holds text-editing fields; construction only sets lastKey to -1.
 */
package unnamed;

public final class InputState {
	StringBuffer text;
	int start;
	int end;
	int cursor;
	int lastKey;
	boolean shifted;

	InputState(InfoItem field) {
		lastKey = -1;
	}
}
