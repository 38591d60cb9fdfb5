/*
 * Exposes ten SnapperService request handlers as Function0 values. Each instance holds one service
 * and a selector, and invoke() returns the chosen handler's result.
 */
package io.github.gartano.autoexpand;

import kotlin.jvm.functions.Function0;

public final class SnapperRequestAction implements Function0 {
    public final int type;
    public final SnapperService service;

    public SnapperRequestAction(SnapperService service, int type) {
        this.type = type;
        this.service = service;
    }

    @Override // kotlin.jvm.functions.Function0
    public final Object invoke() {
        // Selectors 0 to 8 each map to one named request. 9 and any other value map to
        // onResetRequested.
        switch (type) {
            case 0:
                return SnapperService.onStartRequested(service);
            case 1:
                return SnapperService.onStopRequested(service);
            case 2:
                return SnapperService.onShowRequested(service);
            case 3:
                return SnapperService.onHideRequested(service);
            case 4:
                return SnapperService.onCaptureRequested(service);
            case 5:
                return SnapperService.onCancelRequested(service);
            case 6:
                return SnapperService.onOpenRequested(service);
            case 7:
                return SnapperService.onCloseRequested(service);
            case 8:
                return SnapperService.onRefreshRequested(service);
            default:
                return SnapperService.onResetRequested(service);
        }
    }
}
