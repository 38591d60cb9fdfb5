/*
 * Wraps the confirm, cancel and reset actions of a crop view as Function0. Each passes the view
 * and its SnapperService to a static handler.
 */
package io.github.gartano.autoexpand;

import kotlin.jvm.functions.Function0;

public final class CropAction implements Function0 {
    public final int type;
    public final SnapCropView cropView;
    public final SnapperService service;

    /**
     * The two-argument constructor always sets selector 1, so instances built with it cancel the
     * crop.
     */
    public CropAction(SnapCropView cropView, SnapperService service) {
        this.type = 1;
        this.cropView = cropView;
        this.service = service;
    }

    public CropAction(SnapCropView cropView, SnapperService service, int type) {
        this.type = type;
        this.cropView = cropView;
        this.service = service;
    }

    @Override // kotlin.jvm.functions.Function0
    public final Object invoke() {
        switch (type) {
            case 0:
                return SnapperService.onCropConfirm(cropView, service);
            case 1:
                return SnapperService.onCropCancel(cropView, service);
            // Selector 2 and any value other than 0 or 1 reset the crop.
            default:
                return SnapperService.onCropReset(cropView, service);
        }
    }
}
