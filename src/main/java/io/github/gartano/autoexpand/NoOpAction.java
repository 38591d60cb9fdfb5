/*
 * Returns the result of one of five argument-free handlers picked by kind, so it captures no
 * state. Kinds 0 to 3 select one handler each and every other value uses the last service handler.
 */
package io.github.gartano.autoexpand;

import kotlin.jvm.functions.Function0;

public final class NoOpAction implements Function0 {
	public final int kind;

	public NoOpAction(int kind) {
		this.kind = kind;
	}

	@Override
	public Object invoke() {
		switch (kind) {
			case 0:
				return ZonesScreenKt$ZonesTab$11.noOpLeftSliderFinished();
			case 1:
				return ZonesScreenKt$ZonesTab$11.noOpRightSliderFinished();
			case 2:
				return KeyboardHook.noOpAction();
			case 3:
				return SnapperService.noOpCallback();
			default:
				return SnapperService.noOpAction();
		}
	}
}
