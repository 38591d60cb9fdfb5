/*
 * Forwards a new slider value, boxed as a Float, to one of two multiplier handlers together with
 * the captured float state, preferences and context. Kind 0 selects the toolbar handler and every
 * other value selects the button handler.
 */
package io.github.gartano.autoexpand;

import android.content.Context;
import android.content.SharedPreferences;

import androidx.compose.runtime.MutableFloatState;

import kotlin.jvm.functions.Function1;

public final class MultiplierSliderHandler implements Function1 {
	public final int kind;
	public final MutableFloatState floatState;
	public final SharedPreferences preferences;
	public final Context context;

	/**
	 * The kind comes last here, after the three captured values.
	 */
	public MultiplierSliderHandler(MutableFloatState floatState, SharedPreferences preferences, Context context, int kind) {
		this.kind = kind;
		this.floatState = floatState;
		this.preferences = preferences;
		this.context = context;
	}

	@Override
	public Object invoke(Object item) {
		switch (kind) {
			case 0:
				// The item must be a Float, since any other boxed type fails the cast.
				return SettingsScreensKt$SettingsScreen$9$1$2$2$1$13.onToolbarMultiplierChanged(floatState, preferences, context, (Float) item);
			default:
				return SettingsScreensKt$SettingsScreen$9$1$2$2$1$13.onButtonMultiplierChanged(floatState, preferences, context, (Float) item);
		}
	}
}
