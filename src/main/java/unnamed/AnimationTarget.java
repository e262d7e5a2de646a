package unnamed;

/**
 * The busy indicator: while it runs, a FrameTicker steps the theme's cursor sprite and repaints.
 */
public final class AnimationTarget {
    private boolean animating;
    private FrameTicker ticker;

    static boolean isAnimating(AnimationTarget target) {
        return target.animating;
    }

    static synchronized void setTicker(AnimationTarget target, FrameTicker ticker) {
        target.ticker = ticker;
    }

    /**
     * Only one ticker is started. The class lock here is the same lock setTicker holds, so
     * replacing the ticker and starting a new one do not interleave.
     */
    final void start() {
        animating = true;
        synchronized (AnimationTarget.class) {
            if (ticker == null) {
                ticker = new FrameTicker(this);
                ticker.start();
            }
        }
    }

    final void stop() {
        // Only the flag is cleared; the ticker is left as it is.
        animating = false;
    }

    final void redraw() {
        AppDisplay.repaintAll();
    }
}
