/*
 * Screen listing one account's ignored names, with commands to go back, add a name typed into a
 * prompt, and remove the selected name after confirmation. open must be called first: it records
 * the account and the screen to return to, fills the list from the account's ignore list and shows
 * the form. The remove command is enabled only while the list has items. The prompt texts are
 * static, loaded by cinitclone and released by clears.
 */
package unnamed;

import shm.mobile.shmessenger.Main;

// List of ignored contacts
public final class IgnoreListForm extends BaseList implements CommandListener
{
  private Widget previousScreen;
  private static String ignoreRemoveText, ignoreAddText;
  private final Command backCommand = new Command(this, Strings.get("shGUICmdBack")),
    addBuddyCommand = new Command(this, Strings.get("listCmdAddBuddy")),
    removeCommand = new Command(this, Strings.get("srvCmdRemove"));
  private Contact account;
  
  static
  {
    Static.regClass(6);
    cinitclone();
  }

  public static void cinitclone()
  {
    ignoreRemoveText = Strings.get("ignoreListMsgRemove");
    ignoreAddText = Strings.get("ignoreListMsgAdd");
  }

  public IgnoreListForm(AppDisplay display)
  {
    super(display);
    setLabel(Strings.get("listCmdGrpIgnoreList"));
    // Commands
    setDefaultCommand(backCommand);
    addCommand(addBuddyCommand);
    addCommand(removeCommand);
    setListener(this);
  }

  public final void handleCommand(Command command)
  {
    if (command.equals(backCommand))
    {
      // Return to the previous screen
      Widget.display.show(previousScreen);
    }
    else if (command == removeCommand)
    {
      // Remove from ignore list
      int choice = AppDisplay.confirm(Strings.format(ignoreRemoveText,
        new String[] {getSelected().toString()}));
      // A confirm result of 0 is taken as acceptance; any other choice leaves the list unchanged.
      if (choice == 0)
      {
        // Remove them
        Main.removeFromIgnoreList(account, getSelected().toString());
        // Remove from lists immediately
        removeItem(getSelected(), true);
        if (getItemCount() == 0)
        {
          removeCommand.setEnabled(false);
          commandBar.refresh();
        }
      }
    }
    else if (command == addBuddyCommand)
    {
      // Add to the ignore list
      String name = new TextPrompt().ask(ignoreAddText, "");
      // A cancelled prompt (null), empty text or a refused add changes nothing in the list.
      if (name != null && name.length()>0 &&
          Main.instance.addToIgnoreList(account, name))
      {
        addItem(new BuddyItem(name, null));
        // A count of 1 means the list was empty before, when the remove command was disabled.
        if (getItemCount() == 1)
        {
          removeCommand.setEnabled(true);
          commandBar.refresh();
        }
      }
    }
  }
  
  public final void open(Contact account)
  {
    this.account = account;
    previousScreen = Widget.display.getCurrent();
    clearItems();
    int max = account.ignoreList.size();
    if (max > 0)
    {
      for (int i=0; i<max; i++)
        addItem(new BuddyItem((String)account.ignoreList.elementAt(i), null));
      removeCommand.setEnabled(true);
    }
    else
      removeCommand.setEnabled(false);
    Widget.display.show(this);
  }
  
  public static void clears()
  {
    ignoreRemoveText = null;
    ignoreAddText = null;
  }
}
