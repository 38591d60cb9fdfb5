/*
 * Forwards a new setting value to one of ten static handlers, picked by the variant given at
 * construction, together with the captured SharedPreferences, Context and MutableState. Variants 0
 * and 2, and the default branch, expect a Boolean and unbox it. Variants 1 and 3 to 8 expect a
 * String and pass it on as is. Both constructors store the same four values and differ only in
 * parameter order.
 */
package io.github.gartano.autoexpand;

import android.content.Context;
import android.content.SharedPreferences;

import androidx.compose.runtime.MutableState;

import kotlin.jvm.functions.Function1;

public final class SettingsToggleHandler implements Function1 {
    /**
     * Values 0 to 8 each select a specific handler in invoke. Any other value, including
     * negatives, reaches the ZonesScreenKt$ZonesTab$16 handler.
     */
    public final int variant;
    public final SharedPreferences preferences;
    public final Context context;
    public final MutableState state;

    public SettingsToggleHandler(SharedPreferences preferences, Context context, MutableState state, int variant) {
        this.variant = variant;
        this.preferences = preferences;
        this.context = context;
        this.state = state;
    }

    @Override // kotlin.jvm.functions.Function1
    public final Object invoke(Object value) {
        switch (this.variant) {
            case 0:
                return SettingsScreensKt$SettingsScreen$9$1$2$2$1.onEnabledChanged(
                        this.preferences, this.context, this.state, ((Boolean) value).booleanValue());
            case 1: {
                return SettingsScreensKt$SettingsScreen$9$1$2$2$1.onValueTextChanged(
                        this.preferences, this.context, this.state, (String) value);
            }
            case 2:
                return SettingsScreensKt$SettingsScreen$9$1$2$2$1.onSwitchChanged(
                        this.preferences, this.context, this.state, ((Boolean) value).booleanValue());
            case 3: {
                return SettingsScreensKt$SettingsScreen$9$1$2$2$1$1.onInputChanged(
                        this.preferences, this.context, this.state, (String) value);
            }
            // Variants 4 to 8 call onPrimaryTextChanged or onSecondaryTextChanged on three sibling
            // classes. For example, 4 and 5 both target the ...$14$14 class and differ only in the
            // method.
            case 4: {
                return SettingsScreensKt$SettingsScreen$9$1$2$2$1$14$14.onPrimaryTextChanged(
                        this.preferences, context, this.state, (String) value);
            }
            case 5: {
                return SettingsScreensKt$SettingsScreen$9$1$2$2$1$14$14.onSecondaryTextChanged(
                        this.preferences, context, this.state, (String) value);
            }
            case 6: {
                return SettingsScreensKt$SettingsScreen$9$1$2$2$1$14$4.onPrimaryTextChanged(
                        this.preferences, context, this.state, (String) value);
            }
            case 7: {
                return SettingsScreensKt$SettingsScreen$9$1$2$2$1$14$4.onSecondaryTextChanged(
                        this.preferences, context, this.state, (String) value);
            }
            case 8: {
                return SettingsScreensKt$SettingsScreen$9$1$2$2$1$14$7.onPrimaryTextChanged(
                        this.preferences, context, this.state, (String) value);
            }
            // Reached for variant 9 and for every value not listed above. The Boolean is unboxed
            // here.
            default:
                return ZonesScreenKt$ZonesTab$16.onToggleChanged(
                        this.preferences, this.context, this.state, ((Boolean) value).booleanValue());
        }
    }

    /**
     * Stores the same values as the first constructor, with state placed first. The variant is
     * still supplied by the caller, so either form can build any of the ten behaviours.
     */
    public SettingsToggleHandler(MutableState state, SharedPreferences preferences, Context context, int variant) {
        this.variant = variant;
        this.state = state;
        this.preferences = preferences;
        this.context = context;
    }
}
