/*
 * Holds SharedPreferences and a MutableState, but no Context. Variant 0 unboxes a Boolean for
 * onFlagChanged, and any other variant passes a String to onStringChanged.
 */
package io.github.gartano.autoexpand;

import android.content.SharedPreferences;

import androidx.compose.runtime.MutableState;

import kotlin.jvm.functions.Function1;

public final class SettingsBooleanHandler implements Function1 {
    public final int variant;
    public final SharedPreferences preferences;
    public final MutableState state;

    public SettingsBooleanHandler(SharedPreferences preferences, MutableState state, int variant) {
        this.variant = variant;
        this.preferences = preferences;
        this.state = state;
    }

    @Override // kotlin.jvm.functions.Function1
    public final Object invoke(Object value) {
        switch (this.variant) {
            case 0:
                return SettingsScreensKt$SettingsScreen$9$1$2$2$1.onFlagChanged(
                        this.preferences, this.state, ((Boolean) value).booleanValue());
            // The argument is cast to String here, so a Boolean delivered to a non-zero variant
            // throws ClassCastException.
            default:
                return SettingsScreensKt$SettingsScreen$9$1$2$2$1.onStringChanged(
                        this.preferences, this.state, (String) value);
        }
    }
}
