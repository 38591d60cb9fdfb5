/*
 * Wraps one service instance as a Runnable so that any of eleven service handlers can be posted.
 * Kinds 0 through 9 each name a handler, and every other value calls the stop handler. Nothing is
 * returned, and the only state used is the captured service.
 */
package io.github.gartano.autoexpand;

public final class SnapperServiceRunnable implements Runnable {
	public final int kind;
	public final SnapperService service;

	public SnapperServiceRunnable(SnapperService service, int kind) {
		this.kind = kind;
		this.service = service;
	}

	@Override
	public void run() {
		switch (kind) {
			case 0:
				SnapperService.onCaptureStart(service);
				return;
			case 1:
				SnapperService.onCaptureFinished(service);
				return;
			case 2:
				SnapperService.onOverlayShown(service);
				return;
			case 3:
				SnapperService.onOverlayHidden(service);
				return;
			case 4:
				SnapperService.onServiceReady(service);
				return;
			case 5:
				SnapperService.onViewRemoved(service);
				return;
			case 6:
				SnapperService.onStateRestored(service);
				return;
			case 7:
				SnapperService.onTimeout(service);
				return;
			case 8:
				SnapperService.onRefresh(service);
				return;
			case 9:
				SnapperService.onCleanup(service);
				return;
			// Values outside 0 to 9, including negative ones, end here and call onStop.
			default:
				SnapperService.onStop(service);
				return;
		}
	}
}
