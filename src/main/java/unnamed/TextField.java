/*
 * Single-line editable text widget that paints an optional label, a framed box, and a horizontally
 * scrolled string with a caret. Text arrives by three paths: charEntered then inputClosed for a
 * character that is committed later, keyEntered for a character inserted at once, and replaceText
 * or insertText for whole strings. Each path notifies the TextListener and picks the default
 * command. Focus changes register the field with DisplayManager and InputRouter so input reaches
 * it, and text, caretPos, pendingChar and scrollOffset are shared between input handling and
 * paint.
 */
package unnamed;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;

public class TextField extends Widget implements InputListener, CommandListener {
    static {
        Static.regClass(30);
        cinitclone();
    }
    
    /**
     * The static labels are read from Strings, so the bundle must be loaded before this class
     * initializes; each instance builds its Command fields from them.
     */
    public static void cinitclone() {
        virtualKeyboard = true;
        pasteLabel = Strings.get("shGUICmdPaste");
        clearLabel = Strings.get("shGUICmdClear");
        nativeLabel = Strings.get("shGUICmdNativeInput");
    }
    
    public TextField(Messenger owner) {
        this(owner, null, false, false);
    }
    
    public TextField(Messenger owner, String label) {
        this(owner, label, false, false);
    }
    
    public TextField(Messenger owner, String label, boolean partial, boolean overrideNative) {
        this(owner, label, partial, -1, overrideNative);
    }
    
    /**
     * paste adds the paste command and doNative adds the native-input command; nativeIndex -1
     * means no input mode is forced on focus.
     */
    private TextField(Messenger owner, String label, boolean paste, int limit, boolean doNative) {
        super(owner);
        
        padX = 5;
        padY = 4;
        
        this.label = label;
        pasteAllowed = paste;
        if (paste)
            addCommand(insertCommand);
        if (doNative)
            addCommand(nativeCommand);

        setListener(this);
        nativeIndex = -1;
    }
    
    /**
     * Height comes from the font and the line count; paint draws nothing until this has run.
     */
    protected final void layout(int width, int maxHeight) {
        this.width = width;
        updateHeight();
        laidOut = true;
    }

    protected void paint(Graphics g, boolean full) {
        if (!laidOut)
            return;
        
        int realX;
        int realY;
        int realW;
        int realH;

        int finalCaretX;

        // The inner text area is inset by a 4-pixel frame margin plus padding on each side; e.g.
        // width 100 and padX 5 give realW 82.
        realX = x + 4 + padX;
        realY = y + 4 + padY;
        realW = width - 2 * (4 + padX);
        realH = height - 2 * (4 + padY);
        
        if (label != null) {
            // Draw label
            if (full) {
                g.clipRect(x + 2, y, width - 4, height);
                g.setFont(AppDisplay.labelFont);
                g.setColor(Theme.colorChecked);
                g.drawString(label, x + 4, y + 3, Graphics.LEFT | Graphics.TOP);
            }
            // The label takes a strip at the top, so the text area moves down and shrinks by the
            // label font height.
            realY += AppDisplay.labelFont.getHeight();
            realH -= AppDisplay.labelFont.getHeight();
        } else if (!focused) {
            AppDisplay.drawBackground(g, x, y, width, height);
        }

        // Draw text field
        AppDisplay.drawFrame(g, Theme.toolPressedImage, x + 4, realY - padY, width - 8, realH + 2 * padY);
        g.setFont(AppDisplay.textFont);
        g.setColor(Theme.colorUnchecked);
        finalCaretX = realX;
        // Scroll pane
        if (caretPos == 0) {
            scrollOffset = 0;
        } else {
            final char[] chars = new char[caretPos];
            try {
                text.getChars(0,  caretPos, chars, 0);
            } catch (Exception e) {
                // Ignore
            }
            finalCaretX = AppDisplay.textFont.charsWidth(chars, 0, chars.length) + scrollOffset + realX;
            // Scroll if the caret extends outside the visible range of the field.
            if (finalCaretX + AppDisplay.textFont.charWidth(pendingChar) > realX + realW) {
                // Example: realX 10, realW 82, text before the caret 90 wide, offset 0, pending
                // char 6 wide: the caret is at 100 and 106 > 92, so the offset becomes -14 and the
                // caret lands at 86, with the pending char flush against the right edge.
                scrollOffset = scrollOffset - (finalCaretX - realX - realW) - AppDisplay.textFont.charWidth(pendingChar);
                finalCaretX = AppDisplay.textFont.charsWidth(chars, 0, chars.length) + scrollOffset + realX;
            } else if (finalCaretX < realX) {
                // When the caret falls left of the area, the text shifts back right by half the
                // width, never past offset zero.
                scrollOffset += realW / 2;
                if (scrollOffset > 0) {
                    scrollOffset = 0;
                }
                finalCaretX = AppDisplay.textFont.charsWidth(chars, 0, chars.length) + scrollOffset + realX;
            }
        }
        // Clipping to the inner width keeps scrolled text off the frame; the string is anchored at
        // the bottom of the text area.
        g.clipRect(realX, y, realW, height);
        g.setColor(Theme.colorUnchecked);
        g.drawString(text.toString(), realX + scrollOffset, realY + realH, Graphics.LEFT | Graphics.BOTTOM);
        if (caretVisible) {
            g.setColor(Theme.colorSeparator);
            g.drawLine(finalCaretX, realY, finalCaretX, realY + AppDisplay.textFont.getHeight());
        }
    }
    
    private void updateHeight() {
        // Example: font height 16, one line and padY 4 give 16 + 8 + 8 = 32, plus the label font
        // height if a label is set.
        height = AppDisplay.textFont.getHeight() * lineCount + 8 + 2 * padY;
        if (label != null)
            height += AppDisplay.labelFont.getHeight();
    }
    
    protected final void setFocused(boolean newFocus) {
        super.setFocused(newFocus);
        if (newFocus) {
            // Gaining focus makes this the field that receives input and reapplies a forced input
            // mode.
            DisplayManager.setActiveField(this);
            InputRouter.setListener(this);
            if (nativeIndex != -1) {
                DisplayManager.setInputMode(nativeIndex, false);
            }
            // Paste is enabled only when the clipboard holds text. The default softkey is Clear
            // when there is text, else Paste if it is allowed and available, else none;
            // replaceText and insertText make the same choice.
            insertCommand.setEnabled(Clipboard.text != null);
            if (text.length() > 0)
                setDefaultCommand(clearCommand);
            else if (Clipboard.text != null && pasteAllowed)
                setDefaultCommand(insertCommand);
            else
                setDefaultCommand(null);
        } else {
            // Losing focus hides the caret and detaches the field from input routing.
            caretVisible = false;
            DisplayManager.setActiveField(null);
            InputRouter.setListener(null);
        }
    }
    
    public final void setCaretVisible(boolean cursorVisible) {
        caretVisible = cursorVisible;
        refreshIfVisible();
    }
    
    public final void charEntered(char c) {
        // With no pending character the new one is inserted at caretPos; otherwise it overwrites
        // the pending one there. caretPos does not move until inputClosed.
        if (pendingChar == '\0')
            text.insert(caretPos, c);
        else
            text.setCharAt(caretPos, c);
        pendingChar = c;
    }
    
    public final void inputClosed() {
        // Once the text holds exactly one character, the default becomes Clear.
        if (text.length() == 1) {
            setDefaultCommand(clearCommand);
            owner.updateCommands();
        }
        // Committing moves the caret past the pending character and only then notifies the
        // listener.
        if (pendingChar != '\0') {
            pendingChar = '\0';
            caretPos++;
            if (textListener != null) {
                textListener.textChanged(text.toString());
            }
        }
    }
    
    public final void keyEntered(int keyCode) {
        // Key -5 is passed only to the key handler and is never inserted.
        if (keyCode == -5) {
            if (keyHandler != null)
                keyHandler.handleKey(-5);
            return;
        }
        if (text.length() == 0) {
            setDefaultCommand(clearCommand);
            owner.updateCommands();
        }
        // Unlike charEntered, the character is committed at once and the caret advances.
        text.insert(caretPos++, (char) keyCode);
        pendingChar = 0;
        if (textListener != null) {
            textListener.textChanged(text.toString());
        }
        refreshIfVisible();
        DisplayManager.resetInput();
    }

    public final void textEntered(String t) {
        replaceText(t);
    }
    
    public final String getText() {
        return text.toString();
    }

    public final void replaceText(String newText) {
        text = new StringBuffer(newText);
        if (text.length() > 0)
            setDefaultCommand(clearCommand);
        else if (Clipboard.text != null && pasteAllowed)
            setDefaultCommand(insertCommand);
        else
            setDefaultCommand(null);
        // The caret moves to the end and any pending character is dropped; the listener is
        // notified even if the text is unchanged.
        caretPos = text.length();
        pendingChar = 0;
        owner.updateCommands();
        if (textListener != null) {
            textListener.textChanged(text.toString());
        }
    }
    
    public final void insertText(String blk) {
        text.insert(caretPos, blk);
        if (text.length() > 0)
            setDefaultCommand(clearCommand);
        else if (Clipboard.text != null && pasteAllowed)
            setDefaultCommand(insertCommand);
        else
            setDefaultCommand(null);
        caretPos += blk.length();
        owner.updateCommands();
        if (textListener != null) {
            textListener.textChanged(text.toString());
        }
    }
    
    public final void setLabel(String text) {
        super.setLabel(text);
        updateHeight();
        refreshIfVisible();
    }
    
    public final void setTextListener(TextListener l) {
        textListener = l;
    }

    protected final boolean keyPressed(int keyCode) {
        // The key handler gets the first chance, and a true result consumes the key.
        if (keyHandler != null)
            if (keyHandler.handleKey(keyCode))
                return true;
        // The # key and key 19 are swallowed while an input mode is forced.
        if ((keyCode == Canvas.KEY_POUND || keyCode == 19) && nativeIndex != -1) {
            return true;
        } else if (keyCode == -3) {
            // On empty text the key is not consumed.
            if (text.length() == 0)
                return false;
            DisplayManager.resetInput();
            // With a pending character the caret stays put and inputClosed advances it; otherwise
            // the caret moves back one, wrapping from 0 to the end, e.g. from 0 to 3 in "abc".
            if (pendingChar == 0) {
                caretPos--;
                if (caretPos < 0)
                    caretPos = text.length();
            }
            inputClosed();
            setCaretVisible(true);
            return true;
        } else if (keyCode == -4) {
            if (text.length() == 0)
                return false;
            DisplayManager.resetInput();
            // The caret moves forward one, wrapping past the end to 0, e.g. from 3 to 0 in "abc".
            if (pendingChar == 0) {
                caretPos++;
                if (caretPos > text.length())
                    caretPos = 0;
            }
            inputClosed();
            setCaretVisible(true);
            return true;
        } else if (keyCode == -8 || keyCode == 127 ||
            keyCode == 8) {
            // The pending character is committed first, so the character removed is the one before
            // the caret, which may be the one just typed.
            inputClosed();
            if (caretPos > 0) {
                text.deleteCharAt(--caretPos);
                if (textListener != null) {
                    textListener.textChanged(text.toString());
                }
            }
            if (text.length() == 0) {
                setDefaultCommand(null);
                owner.updateCommands();
            }
            DisplayManager.resetInput();
            return true;
        } else if (keyCode == -7 && defaultCommand == clearCommand) {
            inputClosed();
            if (caretPos > 0) {
                text.deleteCharAt(--caretPos);
                if (textListener != null) {
                    textListener.textChanged(text.toString());
                }
            }
            if (text.length() == 0) {
                setDefaultCommand(null);
                owner.updateCommands();
            }
            DisplayManager.resetInput();
            return true;
        } else if (keyCode == -1 || keyCode == -2) {
            // These keys commit pending input but return false, so the key stays unconsumed.
            inputClosed();
            return false;
        } else if (keyCode == -5 || keyCode == 13 || keyCode == 10) {
            openNativeInput();
            return true;
        } else if (DisplayManager.inputMode == 1 && keyCode == 22
                && Clipboard.text != null) {
            insertText(Clipboard.text);
            return true;
        } else {
            DisplayManager.processKey(keyCode);
        }
        return false;
    }
    
    protected final boolean keyReleased(int keyCode) {
        return false;
    }
    
    public final void handleCommand(Command c) {
        if (c == insertCommand && Clipboard.text != null) {
            insertText(Clipboard.text);
        }
        if (c == nativeCommand) {
            openNativeInput();
        }
    }

    protected final boolean pointerReleased(int px, int py) {
        // A tap shows the on-screen keyboard when virtualKeyboard is set, and otherwise opens
        // native input.
        if (virtualKeyboard) {
            Widget.display.setKeyboardVisible(true);
        } else {
            openNativeInput();
        }
        return true;
    }
    
    void openNativeInput() {
        // Native input gets the label as its title, or an empty one, plus the current text and the
        // ANY constraint.
        NativeInput.open(this, label == null ? "" : label, text.toString(), javax.microedition.lcdui.TextField.ANY);
    }
    
    public static boolean virtualKeyboard;

    private int anchor = 0;
    protected char pendingChar = 0;
    protected int scrollOffset;
    /**
     * Index in text where input lands, from 0 to text.length().
     */
    protected int caretPos = 0;
    protected boolean caretVisible;
    protected StringBuffer text = new StringBuffer();
    
    private int lineCount = 1;
    private int nativeIndex;
    private Command insertCommand = new Command(this, pasteLabel);
    private Command clearCommand = new Command(this, clearLabel);
    private Command nativeCommand = new Command(this, nativeLabel);
    private boolean pasteAllowed;
    private TextListener textListener;
    private static String pasteLabel;
    private static String clearLabel;
    private static String nativeLabel;
    
    /**
     * Resets the statics; instances created afterwards get null command labels until cinitclone
     * runs again.
     */
    public static void clears() {
        virtualKeyboard = false;
        pasteLabel = null;
        clearLabel = null;
        nativeLabel = null;
    }
}
