/*
 * Pairs the service with one float view as a no-argument action. Kinds 0 to 3 select the click,
 * long-click, dismiss and move handlers, and every other value the close handler, whose result is
 * returned.
 */
package io.github.gartano.autoexpand;

import kotlin.jvm.functions.Function0;

public final class FloatViewAction implements Function0 {
	public final int kind;
	public final SnapperService service;
	public final SnapFloatView view;

	public FloatViewAction(SnapperService service, SnapFloatView view, int kind) {
		this.kind = kind;
		this.service = service;
		this.view = view;
	}

	@Override
	public Object invoke() {
		switch (kind) {
			case 0:
				return SnapperService.onViewClick(service, view);
			case 1:
				return SnapperService.onViewLongClick(service, view);
			case 2:
				return SnapperService.onViewDismiss(service, view);
			case 3:
				return SnapperService.onViewMove(service, view);
			default:
				return SnapperService.onViewClose(service, view);
		}
	}
}
