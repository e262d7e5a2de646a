package unnamed;

/**
 * Receives the commands of the widgets it is registered on.
 */
public interface CommandListener {
    /**
     * Called with each command whose owner widget has this listener registered.
     */
    void handleCommand(Command c);
}
