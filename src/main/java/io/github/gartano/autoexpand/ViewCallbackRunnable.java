/*
 * Lets a float view and a callback be posted as a Runnable. Kind 0 runs the view's callback
 * handler and any other kind runs the finishing handler, with no result returned.
 */
package io.github.gartano.autoexpand;

import kotlin.jvm.functions.Function0;

public final class ViewCallbackRunnable implements Runnable {
	public final int kind;
	public final SnapFloatView view;
	public final Function0 callback;

	public ViewCallbackRunnable(SnapFloatView view, Function0 callback, int kind) {
		this.kind = kind;
		this.view = view;
		this.callback = callback;
	}

	@Override
	public void run() {
		switch (kind) {
			case 0:
				SnapFloatView.runCallback(view, callback);
				return;
			default:
				SnapFloatView.finishCallback(view, callback);
				return;
		}
	}
}
