package unnamed;

/**
 * Asked before a check box changes state; returning false vetoes the change.
 */
public interface ToggleListener {
    /**
     * The item still shows its old state when this is asked.
     */
    boolean allowChange(CheckBoxItem item);
}
