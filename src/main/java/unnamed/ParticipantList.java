package unnamed;

/**
 * The participants of a conference chat, shown over the chat.
 */
public final class ParticipantList extends BaseList {
    public ParticipantList() {
        super(Widget.display);
    }

    public final void show() {
        display.show(this);
    }

    public final void hide() {
        // Leaves the list and returns to the screen it was shown over.
        display.goBack(this);
    }
}
