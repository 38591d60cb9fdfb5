/*
 * Routes a one-argument callback to one of six handlers, chosen by the integer kind set at
 * construction. The two captured values and the incoming item are cast to the types that handler
 * takes, and the handler's result is returned unchanged. The caller must pair each kind with
 * values of the matching types, because a mismatch fails with ClassCastException only when invoke
 * runs.
 */
package io.github.gartano.autoexpand;

import android.content.Context;
import android.graphics.Bitmap;

import androidx.compose.runtime.MutableIntState;
import androidx.compose.runtime.MutableState;

import java.util.List;

import kotlin.jvm.functions.Function0;
import kotlin.jvm.functions.Function1;

public final class MixedDispatchHandler implements Function1 {
	/**
	 * Selects the handler: 0 to 4 each pick one case, and any other value falls to the
	 * dialog-result handler.
	 */
	public final int kind;
	public final Object firstArg;
	public final Object secondArg;

	public MixedDispatchHandler(int kind, Object firstArg, Object secondArg) {
		this.kind = kind;
		this.firstArg = firstArg;
		this.secondArg = secondArg;
	}

	@Override
	public Object invoke(Object item) {
		// The casts in each case run on every call, so a kind paired with the wrong captured
		// values fails here rather than in the constructor.
		switch (kind) {
			case 0: {
				final List tiles = (List) firstArg;
				final MutableIntState draggingIndex = (MutableIntState) secondArg;
				final Integer dragIndex = (Integer) item;
				return TestingScreenKt$TestingScreen$1$2.onItemSelected(tiles, draggingIndex, dragIndex);
			}
			case 1: {
				final Function0 onUp = (Function0) firstArg;
				final Context context = (Context) secondArg;
				final String bit = (String) item;
				return HomeScreenKt.onTextSelected(onUp, context, bit);
			}
			case 2: {
				final SnapperService service = (SnapperService) firstArg;
				final SnapFloatView view = (SnapFloatView) secondArg;
				final SnapperAction action = (SnapperAction) item;
				return SnapperService.onFloatViewAction(service, view, action);
			}
			case 3: {
				final SnapperService service = (SnapperService) firstArg;
				final SnapperAction action = (SnapperAction) secondArg;
				// Here the incoming item is passed before the captured action, so the handler's
				// argument order differs from the field order.
				final Bitmap opposite = (Bitmap) item;
				return SnapperService.onBitmapCaptured(service, opposite, action);
			}
			case 4: {
				final SnapCropView cropView = (SnapCropView) firstArg;
				final SnapperService service = (SnapperService) secondArg;
				final Bitmap masked = (Bitmap) item;
				return SnapperService.onCropped(cropView, service, masked);
			}
			default: {
				final Context context = (Context) firstArg;
				final MutableState<Boolean> showDialog = (MutableState<Boolean>) secondArg;
				final Boolean proceed = (Boolean) item;
				return TestingScreenKt.onDialogResult(context, showDialog, proceed);
			}
		}
	}
}
