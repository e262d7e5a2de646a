package unnamed;

import shm.mobile.shmessenger.Main;

/**
 * The gateway user name and password; sign in connects the session.
 */
public final class SignInForm extends Screen implements CommandListener {
    private final TextField userField;
    private final TextField passwordField;
    private final Command signInCommand;

    SignInForm(Messenger owner) {
        super(owner, new FormStyle());
        setLabel(Strings.get("signInTitle"));
        userField = new TextField(this, Strings.get("signInUser"));
        passwordField = new TextField(this, Strings.get("signInPassword"));
        Object user = Main.settings.get("proxyUsername");
        Object password = Main.settings.get("proxyPassword");
        userField.replaceText(user == null ? "" : user.toString());
        passwordField.replaceText(password == null ? "" : password.toString());
        append(userField);
        append(passwordField);
        signInCommand = new Command(this, Strings.get("mainCmdSignIn"));
        addCommand(signInCommand);
        setListener(this);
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
        }
    }
}
