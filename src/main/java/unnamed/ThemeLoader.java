package unnamed;

/**
 * Loads a theme from a URL on its own thread; on failure the default theme comes back.
 */
final class ThemeLoader extends Thread {
    private final String name;

    ThemeLoader(String name) {
        this.name = name;
    }

    public final void run() {
        try {
            Theme.readThemeFromConnection(name);
            // The name is stored only after the read succeeded.
            Theme.setThemeName(name);
            AppDisplay.themeLoaded = true;
        } catch (Exception e) {
            e.printStackTrace();
            AppDisplay.showError(Theme.getErrorMessage());
            Theme.reloadDefaultTheme();
        }
        // Runs after success and after the fallback to the default theme.
        AppDisplay.repaintAll();
    }
}
