package unnamed;

/**
 * Layout of a form: widgets stacked top to bottom with a fixed gap between them.
 */
public final class FormStyle implements Layout {
    private final int spacing;

    public FormStyle() {
        // Default gap of 2 between stacked widgets.
        this(2);
    }

    public FormStyle(int spacing) {
        this.spacing = spacing;
    }

    public final int getSpacing() {
        return spacing;
    }
}
