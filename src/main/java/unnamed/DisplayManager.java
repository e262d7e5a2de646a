package unnamed;

/**
 * Keyboard type and input state: multi-tap decoding of the keypad for the focused text field, the
 * symbol picker on '*', the case toggle on '#', and the global key hook (on the display itself).
 */
public final class DisplayManager {
    /** 0 phone keypad, 1 full keyboard, 2 half keyboard. **/
    public static int keyboardType;
    /** 1 while keys arrive as characters from a full keyboard. **/
    public static int inputMode;
    public static AppDisplay instance;
    public static CommandMenu activeMenu;
    private static TextField activeField;
    /**
     * -1 means no key is being tapped, so the next digit starts a new character.
     */
    private static int lastKey = -1;
    private static int tapIndex;
    private static long lastKeyTime;
    private static boolean upperCase;
    /**
     * Indexed by digit. Each entry ends with the digit itself, and key 0 gives a space first.
     */
    private static final String[] keyChars = { " 0", ".,?!'\"-()@/:_1", "abc2", "def3", "ghi4", "jkl5",
            "mno6", "pqrs7", "tuv8", "wxyz9" };

    static void setActiveField(TextField field) {
        // A newly focused field must not continue the previous field's multi-tap.
        if (field != activeField)
            lastKey = -1;
        activeField = field;
    }

    static void setInputMode(int mode, boolean upper) {
        inputMode = mode;
        upperCase = upper;
    }

    /** Forgets the key being tapped; the field has already committed its character. **/
    static void resetInput() {
        lastKey = -1;
    }

    static void processKey(int keyCode) {
        InputListener l = InputRouter.listener;
        if (activeField == null || l == null)
            return;
        // Multi-tap applies only on a phone keypad and only when keys are not arriving as
        // characters.
        if (keyboardType == 0 && inputMode != 1) {
            if (keyCode >= '0' && keyCode <= '9') {
                String chars = keyChars[keyCode - '0'];
                // The same key within 1000 ms cycles the character. For example, key 2 tapped five
                // times quickly gives a, b, c, 2, then a again.
                if (keyCode == lastKey && System.currentTimeMillis() - lastKeyTime < 1000) {
                    tapIndex = (tapIndex + 1) % chars.length();
                } else {
                    // A different key, or the same key after a pause, commits the pending
                    // character first.
                    commit(l);
                    tapIndex = 0;
                }
                char c = chars.charAt(tapIndex);
                l.charEntered(upperCase ? Character.toUpperCase(c) : c);
                lastKey = keyCode;
                lastKeyTime = System.currentTimeMillis();
                l.setCaretVisible(true);
                return;
            }
            if (keyCode == '*') {
                // '*' and '#' also commit first, so the pending character is closed before the
                // picker opens or the case changes.
                commit(l);
                new CharPicker().setListener(l);
                return;
            }
            if (keyCode == '#') {
                commit(l);
                upperCase = !upperCase;
                return;
            }
        }
        // Negative codes and control codes below 32 never reach the field.
        if (keyCode >= 32) {
            commit(l);
            l.keyEntered(keyCode);
        }
    }

    private static void commit(InputListener l) {
        if (lastKey != -1) {
            lastKey = -1;
            l.inputClosed();
        }
    }

    /** Commits the tapped character once the key has rested for a second. **/
    static void tick() {
        InputListener l = InputRouter.listener;
        // Commits once no key has come for 1000 ms, the same window that multi-tap uses.
        if (l != null && lastKey != -1 && System.currentTimeMillis() - lastKeyTime >= 1000) {
            commit(l);
            AppDisplay.repaintAll();
        }
    }
}
