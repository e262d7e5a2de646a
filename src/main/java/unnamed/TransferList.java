package unnamed;

/**
 * The progress bars of the running file transfers; it closes when the last one ends.
 */
public final class TransferList extends Screen {
    TransferList(Messenger owner) {
        super(owner, new FormStyle());
        setLabel(Strings.get("transfersTitle"));
    }

    public final ProgressBar start(String name, int size) {
        ProgressBar bar = new ProgressBar(this, name);
        // A size of zero or less becomes 1, so the maximum stays positive.
        bar.setMaximum(size > 0 ? size : 1);
        append(bar);
        return bar;
    }

    public final void finish(ProgressBar bar) {
        remove(bar);
        // The screen closes only when the last bar has been removed.
        if (getItems().isEmpty())
            display.goBack(this);
    }
}
