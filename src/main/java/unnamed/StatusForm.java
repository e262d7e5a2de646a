/*
 * Form for choosing a presence status from five rows, with a custom-message field shown only while
 * one of the first three is selected. On Set it maps the row to a status code, sends it over
 * Main.connection when that exists, saves the field text under customStatus and goes back; Cancel
 * only goes back. The field starts with the saved text.
 */
package unnamed;

import shm.mobile.shmessenger.Main;

// Form that allow to change your status
public final class StatusForm extends Screen implements ChangeListener, CommandListener
{
  // Commands
  private final Command setCommand = new Command(this, Strings.get("settingsSet")),
    cancelCommand = new Command(this, Strings.get("shGUICmdCancel"));
  // Status selector
  private ChoiceBox statusChoice;
  private TextField customStatusField;

  public StatusForm(AppDisplay display)
  {
    super(display, new FormStyle());
    setLabel(Strings.get("statusTitle"));
    setListener(this);
    addCommand(setCommand);
    setDefaultCommand(cancelCommand);
    // Status choice
    statusChoice = new ChoiceBox(this, Strings.get("statusComboCaption"));
    statusChoice.addItem(Strings.get("statusAvailable"));
    statusChoice.addItem(Strings.get("statusBusy"));
    statusChoice.addItem(Strings.get("statusAway"));
    statusChoice.addItem(Strings.get("statusInvisible"));
    statusChoice.addItem("shMessenger Mobile");
    statusChoice.setChangeListener(this);
    // Custom status
    customStatusField = new TextField(this, Strings.get("statusCustomCaption"),
      true, true);
    String status;
    if ((status=(String)Main.settings.get("customStatus")) != null)
      customStatusField.replaceText(status);
    // Add the widgets
    append(statusChoice);
    // The field starts visible only for the first three rows; onItemSelected keeps it in step
    // after that.
    if (statusChoice.getSelectedIndex() < 3)
      append(customStatusField);
  }

  public final void handleCommand(Command command)
  {
    if (command.equals(cancelCommand))
    {
      ChatManager.instance.goBack();
    }
    else if (command.equals(setCommand))
    {
      // Rows 0 to 3 map to codes 0, 2, 3 and 1. Row 4 leaves -1, which is never sent because that
      // row sends code 0 with a fixed message.
      int type = -1;
      switch (statusChoice.getSelectedIndex())
      {
      case 0:
        type = 0;
        break;
      case 1:
        type = 2;
        break;
      case 2:
        type = 3;
        break;
      case 3:
        type = 1;
        break;
      }
      if (Main.connection != null)
      {
        if (statusChoice.getSelectedIndex() == 4)
          Main.connection.setStatus(0, "I'm on shMessenger Mobile http://www.mobile-chat.example/");
        else
          Main.connection.setStatus(type, customStatusField.getText());
      }
      // The text is saved even when there is no connection or row 4 was chosen.
      Main.settings.put("customStatus", customStatusField.getText());
      ChatManager.instance.goBack();
    }
  }

  public final void onItemSelected(int selectedIndex)
  {
    if (selectedIndex < 3)
    {
      if (!getItems().contains(customStatusField))
        append(customStatusField);
    }
    else
    {
      if (getItems().contains(customStatusField))
        remove(customStatusField);
    }
  }
}
