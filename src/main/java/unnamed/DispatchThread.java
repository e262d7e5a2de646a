package unnamed;

/**
 * Runs one command on its own thread while the dispatcher is busy with another.
 */
public final class DispatchThread extends Thread {
    private final Command command;

    DispatchThread(EventDispatcher dispatcher, Command command) {
        // The dispatcher is not kept; only the command is.
        this.command = command;
    }

    public final void run() {
        try {
            command.getOwner().dispatchCommand(command);
        } catch (Exception e) {
            // Exceptions are printed and dropped; the user sees no message.
            e.printStackTrace();
        }
    }
}
