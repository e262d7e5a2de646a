/*
 * Keeps the open chat screens in a vector and mirrors their labels as list rows, so choosing a row
 * activates that chat. add appends a chat, moveToFront and show put one at index 0, and remove
 * drops it and steps the display back. Every change except show rebuilds the rows through refresh.
 */
package unnamed;

import java.util.Vector;

/**
 * The open chats, latest first; as a list it offers them to switch to.
 */
public final class ChatTabs extends BaseList implements BuddyListener {
    private final Vector chats = new Vector();

    ChatTabs(Messenger owner) {
        super(owner);
        setLabel(Strings.get("chatsTitle"));
        setBuddyListener(this);
    }

    public final int size() {
        return chats.size();
    }

    public final Widget get(int index) {
        return (Widget) chats.elementAt(index);
    }

    final void add(ChatScreen chat) {
        chats.addElement(chat);
        refresh();
    }

    public final void moveToFront(Screen chat) {
        // A chat that is not already in the vector is left out, but the rows are still rebuilt.
        if (chats.removeElement(chat))
            chats.insertElementAt(chat, 0);
        refresh();
    }

    public final void show(ChatScreen chat) {
        // This only inserts the chat and does not rebuild the rows, so the chat shows up as a row
        // after the next refresh.
        if (!chats.contains(chat))
            chats.insertElementAt(chat, 0);
        display.show(chat);
    }

    public final void remove(ChatScreen chat) {
        chats.removeElement(chat);
        refresh();
        display.goBack(chat);
    }

    public final void refresh() {
        // Holds the list's lock while the rows are cleared and re-added, one per chat in vector
        // order, so row i matches chat i for selectItem.
        synchronized (lock) {
            clearItems();
            for (int i = 0; i < chats.size(); i++)
                addItem(new BuddyItem(((Widget) chats.elementAt(i)).getLabel(), null));
        }
    }

    public final void selectItem(int index) {
        ((ChatScreen) chats.elementAt(index)).activate();
    }
}
