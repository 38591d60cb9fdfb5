/*
 * Binds an int state holder to a no-argument action that hands it to one of two counter handlers.
 * Kind 0 selects the replay handler and any other kind the surface counter handler.
 */
package io.github.gartano.autoexpand;

import androidx.compose.runtime.MutableIntState;

import kotlin.jvm.functions.Function0;

public final class CounterAction implements Function0 {
	public final int kind;
	public final MutableIntState state;

	public CounterAction(MutableIntState state, int kind) {
		this.kind = kind;
		this.state = state;
	}

	@Override
	public Object invoke() {
		switch (kind) {
			case 0:
				return HomeScreenKt$ActionRow$1.incrementReplay(state);
			default:
				return HomeScreenKt$SurfaceRow$1.incrementCounter(state);
		}
	}
}
