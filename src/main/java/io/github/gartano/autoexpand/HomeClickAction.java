/*
 * Binds a callback and an int state holder into a no-argument click action. On invoke, kind 0
 * calls the primary-click handler and any other kind the secondary one, returning that handler's
 * result.
 */
package io.github.gartano.autoexpand;

import androidx.compose.runtime.MutableIntState;

import kotlin.jvm.functions.Function0;

public final class HomeClickAction implements Function0 {
	public final int kind;
	public final Function0 callback;
	public final MutableIntState state;

	public HomeClickAction(Function0 callback, MutableIntState state, int kind) {
		this.kind = kind;
		this.callback = callback;
		this.state = state;
	}

	@Override
	public Object invoke() {
		switch (kind) {
			case 0:
				return HomeScreenKt.onPrimaryClick(callback, state);
			default:
				return HomeScreenKt.onSecondaryClick(callback, state);
		}
	}
}
