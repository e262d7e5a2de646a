/*
 * Handles one conference invitation. It asks the user, naming the inviter by contact title when
 * known, otherwise by login. On yes it numbers a new conference group, registers it under the
 * account id plus the conference name, opens its chat and joins by inviting the account's own
 * login. On no it closes the conference.
 */
package shm.mobile.shmessenger;

import unnamed.AppDisplay;
import unnamed.Buddy;
import unnamed.BuddyGroup;
import unnamed.Strings;

// A conference invitation; accepting registers the conference, opens its chat and joins it
final class QueuedConferenceMessage implements Runnable
{
    private final Main main;
    private final int accountId;
    private final String user, text, conf;

    QueuedConferenceMessage(Main main, int accountId, String user, String text, String conf)
    {
        this.main = main;
        this.accountId = accountId;
        this.user = user;
        this.text = text;
        this.conf = conf;
    }

    public final void run()
    {
        Buddy inviter = (Buddy)Main.getContacts(main).get(new StringBuffer().append(accountId).append(user).toString());
        String from = (inviter == null) ? user : inviter.title;
        boolean accept = AppDisplay.confirm(Strings.format(Strings.get("msgConfInvite"), new String[] {from, text})) == 0;
        // confirm blocks until the user answers, so the connection may be gone by then; in that
        // case nothing is sent or registered.
        if (Main.connection == null)
            return;
        if (!accept)
        {
            main.closeConference(accountId, conf);
            return;
        }
        // The count increases with each accepted invitation and gives the group's label, for
        // example "(Conf 3)".
        int count = Main.getConferenceCount(main) + 1;
        Main.setConferenceCount(main, count);
        BuddyGroup group = new BuddyGroup(accountId, conf, new StringBuffer().append("(Conf ").append(count).append(")").toString());
        Main.getConferences(main).put(new StringBuffer().append(accountId).append(conf).toString(), group);
        Main.ui.openConferenceChat(group).activate();
        Main.connection.inviteToConference(accountId, conf, Main.findAccount(accountId).name);
    }
}
