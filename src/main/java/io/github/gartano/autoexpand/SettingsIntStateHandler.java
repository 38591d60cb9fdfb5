/*
 * Receives an Integer, unboxes it and hands it, with the captured SharedPreferences, Context and
 * MutableIntState, to one of two static handlers. Variant 0 calls onPrimaryIntChanged, and every
 * other variant calls onSecondaryIntChanged.
 */
package io.github.gartano.autoexpand;

import android.content.Context;
import android.content.SharedPreferences;

import androidx.compose.runtime.MutableIntState;

import kotlin.jvm.functions.Function1;

public final class SettingsIntStateHandler implements Function1 {
    public final int variant;
    public final SharedPreferences preferences;
    public final Context context;
    public final MutableIntState intState;

    public SettingsIntStateHandler(
            SharedPreferences preferences,
            Context context,
            MutableIntState intState,
            int variant) {
        this.variant = variant;
        this.preferences = preferences;
        this.context = context;
        this.intState = intState;
    }

    @Override // kotlin.jvm.functions.Function1
    public final Object invoke(Object value) {
        // The value is unboxed before the switch, so a null or non-Integer argument fails for
        // every variant before any handler runs.
        int intValue = ((Integer) value).intValue();
        switch (variant) {
            case 0:
                return SettingsScreensKt$SettingsScreen$9$1$2$2$1.onPrimaryIntChanged(
                        preferences, context, intState, intValue);
            // Covers variant 1 and any other non-zero value, negatives included.
            default:
                return SettingsScreensKt$SettingsScreen$9$1$2$2$1.onSecondaryIntChanged(
                        preferences, context, intState, intValue);
        }
    }
}
