/*
 * Builds a form of a volume slider, five check boxes, and choice boxes for font size, keyboard,
 * connection type and language. open loads their states from Main.settings, then shows the form;
 * the save command writes them back and passes each to the component that uses it. The slider also
 * reports live changes through onValueChanged.
 */
package unnamed;

import shm.mobile.shmessenger.Main;

/**
 * The settings Main reads: volume, the on/off ones, font size, keyboard, connection type and
 * language. Saving applies them; Main stores them when the application ends.
 */
public final class SettingsForm extends Screen implements CommandListener, ValueListener {
    /**
     * The settings keys of the check boxes; their order must match the labels array in the
     * constructor and the boxes[3] index used in handleCommand.
     */
    private static final String[] switches = { "vibration", "backlight", "imAvatars", "virtualKeyboard", "confirmExit" };
    private final Slider volume;
    private final CheckBoxItem[] boxes = new CheckBoxItem[switches.length];
    private final ChoiceBox fontSize;
    private final ChoiceBox keyboard;
    private final ChoiceBox connType;
    private final ChoiceBox language;
    private final Command saveCommand;

    SettingsForm(Messenger owner) {
        super(owner, new FormStyle());
        setLabel(Strings.get("settingsTitle"));
        volume = new Slider(this, Strings.get("settingsVolume"));
        // The stored volume runs from 0 to 10 and is scaled by 10 wherever AppDisplay.soundVolume
        // is set, so 7 becomes 70.
        volume.setMaximum(10);
        volume.valueListener = this;
        append(volume);
        String[] labels = { Strings.get("settingsVibration"), Strings.get("settingsBacklight"),
                Strings.get("settingsAvatars"), Strings.get("settingsVirtualKeyboard"), Strings.get("settingsConfirmExit") };
        for (int i = 0; i < switches.length; i++) {
            boxes[i] = new CheckBoxItem(this, labels[i]);
            append(boxes[i]);
        }
        fontSize = choice(Strings.get("settingsFontSize"), new String[] { Strings.get("settingsFontSmall"),
                Strings.get("settingsFontMedium"), Strings.get("settingsFontLarge") });
        keyboard = choice(Strings.get("settingsKeyboard"), new String[] { Strings.get("settingsKeybPhone"),
                Strings.get("settingsKeybFull"), Strings.get("settingsKeybHalf") });
        connType = choice(Strings.get("settingsConnType"), new String[] { Strings.get("settingsConnHttp") });
        language = new ChoiceBox(this, Strings.get("settingsLanguage"));
        // The language entries are the codes themselves, so a selected index maps straight back to
        // languageCodes.
        for (int i = 0; i < UiListener.languageCodes.length; i++)
            language.addItem(UiListener.languageCodes[i]);
        append(language);
        saveCommand = new Command(this, Strings.get("settingsSet"));
        addCommand(saveCommand);
        setListener(this);
    }

    private ChoiceBox choice(String title, String[] items) {
        ChoiceBox box = new ChoiceBox(this, title);
        for (int i = 0; i < items.length; i++)
            box.addItem(items[i]);
        append(box);
        return box;
    }

    final void open() {
        // Expects the numeric settings to hold decimal strings, as handleCommand writes them.
        volume.setValue(Integer.parseInt(Main.settings.get("sndVolume").toString()));
        // A switch counts as on only when its stored value equals "true"; any other value counts
        // as off.
        for (int i = 0; i < switches.length; i++)
            boxes[i].setChecked("true".equals(Main.settings.get(switches[i])));
        fontSize.setSelectedIndex(Integer.parseInt(Main.settings.get("fontSize").toString()));
        // The keyboard type is read from, and saved to, DisplayManager.keyboardType rather than
        // the settings table.
        keyboard.setSelectedIndex(DisplayManager.keyboardType);
        connType.setSelectedIndex(Integer.parseInt(Main.settings.get("connType").toString()));
        // If the stored language matches no code, the choice box keeps whatever selection it had.
        for (int i = 0; i < UiListener.languageCodes.length; i++)
            if (UiListener.languageCodes[i].equals(Main.settings.get("language")))
                language.setSelectedIndex(i);
        setFocus(volume);
        display.show(this);
    }

    /** The volume takes effect at once, with a sound to hear it by. **/
    public final void onValueChanged(long value) {
        // The value is cast before the multiplication.
        AppDisplay.soundVolume = (int) value * 10;
        AppDisplay.playSound("/res/snd/message.wav");
    }

    public final void handleCommand(Command c) {
        if (c != saveCommand)
            return;
        Main.settings.put("sndVolume", String.valueOf(volume.getValue()));
        AppDisplay.soundVolume = (int) volume.getValue() * 10;
        for (int i = 0; i < switches.length; i++)
            Main.settings.put(switches[i], boxes[i].isChecked() ? "true" : "false");
        // Index 3 is the virtualKeyboard entry of switches.
        ChatManager.setVirtualKeyboard(boxes[3].isChecked());
        Main.settings.put("fontSize", String.valueOf(fontSize.getSelectedIndex()));
        ChatManager.setFontSize(fontSize.getSelectedIndex());
        DisplayManager.keyboardType = keyboard.getSelectedIndex();
        Main.instance.setConnType(connType.getSelectedIndex());
        display.goBack(this);
        String code = UiListener.languageCodes[language.getSelectedIndex()];
        // The language key is written only after downloadLanguagePack returns, so after a failed
        // download the old code stays and the next save tries again; the status message is cleared
        // in both cases.
        if (!code.equals(Main.settings.get("language"))) {
            AppDisplay.showStatus(Strings.get("msgDownloadingLanguage"));
            try {
                Main.downloadLanguagePack(language.getSelectedIndex());
                Main.settings.put("language", code);
            } catch (Throwable t) {
                t.printStackTrace();
                AppDisplay.showError(Strings.get("errLanguage"));
            }
            AppDisplay.clearStatus();
        }
    }
}
