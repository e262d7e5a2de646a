package unnamed;

/**
 * How a screen spaces its widgets.
 */
public interface Layout {
    /**
     * Gap placed between neighbouring widgets; FormStyle uses 2 by default.
     */
    int getSpacing();
}
