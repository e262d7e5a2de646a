/*
 * Shows two text fields filled from the proxyUsername and proxyPassword settings, and exposes
 * their current text through getUsername and getPassword. The sign-in command shows a status
 * message and calls Main.connect; the back command leaves the form.
 */
package unnamed;

import shm.mobile.shmessenger.Main;

/**
 * The gateway user name and password; sign in connects the session.
 */
public final class SignInForm extends Screen implements CommandListener {
    private final TextField userField;
    private final TextField passwordField;
    private final Command signInCommand;
    private final Command backCommand;

    SignInForm(Messenger owner) {
        super(owner, new FormStyle());
        setLabel(Strings.get("signInTitle"));
        userField = new TextField(this, Strings.get("signInUser"));
        passwordField = new TextField(this, Strings.get("signInPassword"));
        Object user = Main.settings.get("proxyUsername");
        Object password = Main.settings.get("proxyPassword");
        // A missing setting shows as an empty field.
        userField.replaceText(user == null ? "" : user.toString());
        passwordField.replaceText(password == null ? "" : password.toString());
        append(userField);
        append(passwordField);
        signInCommand = new Command(this, Strings.get("mainCmdSignIn"));
        addCommand(signInCommand);
        // the fields take the right soft key for clearing, so going back is in the menu too
        backCommand = new Command(this, Strings.get("shGUICmdBack"));
        addCommand(backCommand);
        setListener(this);
        // The user field starts with the focus, so typing goes there first.
        setFocus(userField);
    }

    public final String getUsername() {
        return userField.getText();
    }

    public final String getPassword() {
        return passwordField.getText();
    }

    public final void handleCommand(Command c) {
        if (c == signInCommand) {
            AppDisplay.showStatus(Strings.get("msgSigningIn"));
            Main.connect();
        } else if (c == backCommand) {
            display.goBack(this);
        }
    }
}
