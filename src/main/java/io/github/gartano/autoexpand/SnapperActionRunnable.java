/*
 * Defers one of three SnapperService steps on a bitmap and a SnapperAction. All three values are
 * captured when the Runnable is built.
 */
package io.github.gartano.autoexpand;

import android.graphics.Bitmap;

public final class SnapperActionRunnable implements Runnable {
    public final int type;
    public final SnapperService service;
    public final Bitmap bitmap;
    public final SnapperAction action;

    public SnapperActionRunnable(SnapperService service, Bitmap bitmap, SnapperAction action, int type) {
        this.type = type;
        this.service = service;
        this.bitmap = bitmap;
        this.action = action;
    }

    @Override // java.lang.Runnable
    public final void run() {
        // Selector 0 applies the action and 1 queues it. 2 and any other value complete it.
        // Results are not returned.
        switch (type) {
            case 0:
                SnapperService.applyAction(service, bitmap, action);
                break;
            case 1:
                SnapperService.queueAction(service, bitmap, action);
                break;
            default:
                SnapperService.completeAction(service, bitmap, action);
                break;
        }
    }
}
