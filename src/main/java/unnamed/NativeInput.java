/*
 * Opens the platform TextBox over the canvas to edit a string and routes its two commands back to
 * an InputListener: the OK command calls textEntered with the box's text, and any other command
 * calls inputClosed.
 */
package unnamed;

import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.TextBox;

/**
 * Edits a text in the device's own text box; OK hands the text to the target, cancel only closes
 * its input. The canvas comes back either way.
 */
public final class NativeInput implements javax.microedition.lcdui.CommandListener {
    private final InputListener target;
    private final TextBox box;
    private final javax.microedition.lcdui.Command ok = new javax.microedition.lcdui.Command(
            Strings.get("shGUICmdOk"), javax.microedition.lcdui.Command.OK, 1);

    private NativeInput(InputListener target, TextBox box) {
        this.target = target;
        this.box = box;
    }

    static void open(InputListener target, String label, String text, int constraints) {
        // The maximum size is at least 1024 and grows to the initial text's length, so the given
        // text always fits in the box.
        TextBox box = new TextBox(label, text, Math.max(text.length(), 1024), constraints);
        NativeInput input = new NativeInput(target, box);
        box.addCommand(input.ok);
        box.addCommand(new javax.microedition.lcdui.Command(Strings.get("shGUICmdCancel"),
                javax.microedition.lcdui.Command.CANCEL, 1));
        box.setCommandListener(input);
        DisplayManager.instance.lcd.setCurrent(box);
    }

    public void commandAction(javax.microedition.lcdui.Command c, Displayable d) {
        DisplayManager.instance.lcd.setCurrent(DisplayManager.instance.canvas);
        // Only the kept OK instance is compared by identity, so the cancel command, or any other
        // one, counts as closing without a result.
        if (c == ok)
            target.textEntered(box.getString());
        else
            target.inputClosed();
    }
}
