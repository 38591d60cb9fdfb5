/*
 * Calls TapZoneView.onPressTimeout on the captured view for variant 0 and
 * TapZoneView.onReleaseTimeout for any other variant, so either call can be scheduled and run
 * later as a Runnable.
 */
package io.github.gartano.autoexpand;

public final class TapZoneTask implements Runnable {
    public final int variant;
    public final TapZoneView view;

    public TapZoneTask(TapZoneView view, int variant) {
        this.variant = variant;
        this.view = view;
    }

    @Override
    public final void run() {
        switch (variant) {
            case 0:
                TapZoneView.onPressTimeout(view);
                break;
            default:
                TapZoneView.onReleaseTimeout(view);
                break;
        }
    }
}
