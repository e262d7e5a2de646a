package shm.mobile.shmessenger;

import unnamed.AppDisplay;
import unnamed.Strings;

// A request from a user, shown as a dialog; yes opens a chat with them
final class QueuedMessage implements Runnable
{
    private final Main main;
    private final String user, title, text;
    private final int accountId;

    QueuedMessage(Main main, String user, String title, String text, int accountId)
    {
        this.main = main;
        this.user = user;
        this.title = title;
        this.text = text;
        this.accountId = accountId;
    }

    public final void run()
    {
        // Blocks on the dialog, so it must run off the canvas thread. Only yes (0) opens the chat.
        if (AppDisplay.confirm(Strings.format(Strings.get("msgRequest"), new String[] {title, user, text})) == 0)
            main.openContact(accountId, user);
    }
}
