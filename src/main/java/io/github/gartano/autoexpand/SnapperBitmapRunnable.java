/*
 * Posts one of five bitmap handlers on a SnapperService as a Runnable. Service, bitmap and
 * selector are captured at construction. run() hands the same pair to the chosen static helper.
 */
package io.github.gartano.autoexpand;

import android.graphics.Bitmap;

public final class SnapperBitmapRunnable implements Runnable {
    public final int type;
    public final SnapperService service;
    public final Bitmap bitmap;

    public SnapperBitmapRunnable(SnapperService service, Bitmap bitmap, int type) {
        this.type = type;
        this.service = service;
        this.bitmap = bitmap;
    }

    @Override // java.lang.Runnable
    public final void run() {
        // run() has no return value, so nothing the helpers produce reaches the caller. Selectors
        // outside 0 to 3 all go to deliverBitmap.
        switch (type) {
            case 0:
                SnapperService.handleCapturedBitmap(service, bitmap);
                break;
            case 1:
                SnapperService.handleCroppedBitmap(service, bitmap);
                break;
            case 2:
                SnapperService.showBitmapPreview(service, bitmap);
                break;
            case 3:
                SnapperService.storeBitmap(service, bitmap);
                break;
            default:
                SnapperService.deliverBitmap(service, bitmap);
                break;
        }
    }
}
