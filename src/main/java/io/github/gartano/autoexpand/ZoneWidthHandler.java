/*
 * Passes a Float slider value and a captured Function1 to one of two zone-width handlers. Kind 0
 * selects the right-width handler and any other kind the left-width one.
 */
package io.github.gartano.autoexpand;

import kotlin.jvm.functions.Function1;

public final class ZoneWidthHandler implements Function1 {
	public final int kind;
	public final Function1 function;

	public ZoneWidthHandler(Function1 function, int kind) {
		this.kind = kind;
		this.function = function;
	}

	@Override
	public Object invoke(Object item) {
		switch (kind) {
			case 0:
				return ZonesScreenKt$ZonesTab$11.onRightWidthChanged(function, (Float) item);
			default:
				return ZonesScreenKt$ZonesTab$11.onLeftWidthChanged(function, (Float) item);
		}
	}
}
