package unnamed;

/**
 * Asks for one line of text in the native text box and waits for it; null when cancelled. Not for
 * the canvas's thread.
 */
public final class TextPrompt implements InputListener {
    private String result;
    private boolean done;

    /**
     * wait() releases this monitor, so the synchronized callbacks can run while ask blocks.
     */
    public final synchronized String ask(String prompt, String initial) {
        NativeInput.open(this, prompt, initial, javax.microedition.lcdui.TextField.ANY);
        // The loop guards against spurious wakeups; either callback sets done.
        while (!done) {
            try {
                wait();
            } catch (InterruptedException e) {
                // An interrupt gives up and returns null, the same as a cancel.
                return null;
            }
        }
        return result;
    }

    public final synchronized void textEntered(String text) {
        result = text;
        done = true;
        notifyAll();
    }

    /**
     * result is left as it is, so closing without entry returns null.
     */
    public final synchronized void inputClosed() {
        done = true;
        notifyAll();
    }

    // Keys never reach a prompt: the native box takes them.
    public final void charEntered(char c) {}

    public final void keyEntered(int keyCode) {}

    public final void setCaretVisible(boolean visible) {}
}
