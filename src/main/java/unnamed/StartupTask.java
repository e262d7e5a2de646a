package unnamed;

/**
 * Made when Bootstrap initialises; nothing else takes anything from it.
 */
final class StartupTask {
    /**
     * Package-private, so only code in this package can create one.
     */
    StartupTask() {}
}
