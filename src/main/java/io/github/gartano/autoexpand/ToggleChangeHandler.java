/*
 * Passes a Boolean toggle value, with a captured two-argument action and state holder, to one of
 * two toggle handlers. Kind 0 chooses the first handler and any other value chooses the option
 * handler.
 */
package io.github.gartano.autoexpand;

import androidx.compose.runtime.MutableState;

import kotlin.jvm.functions.Function1;
import kotlin.jvm.functions.Function2;

public final class ToggleChangeHandler implements Function1 {
	public final int kind;
	public final Function2 action;
	public final MutableState state;

	public ToggleChangeHandler(Function2 action, MutableState state, int kind) {
		this.kind = kind;
		this.action = action;
		this.state = state;
	}

	@Override
	public Object invoke(Object item) {
		switch (kind) {
			case 0:
				return TestingScreenKt$TestingScreen$1$4.onToggleChanged(action, state, (Boolean) item);
			default:
				return TestingScreenKt$TestingScreen$1$4.onOptionToggleChanged(action, state, (Boolean) item);
		}
	}
}
