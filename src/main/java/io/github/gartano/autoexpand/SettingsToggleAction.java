/*
 * Callback for switch-style settings. It unboxes a Boolean and forwards it to one of twenty-eight
 * static handlers chosen by the variant. Each call also receives a captured MutableState,
 * SharedPreferences, Context, f0_2 value, AppSnackbarState and String. Every branch passes the
 * same arguments in the same order, so the handlers share one parameter list and differ only in
 * what they do with it. All fields are final and are copied into locals before the switch, so an
 * instance has no mutable state of its own.
 */
package io.github.gartano.autoexpand;

import android.content.Context;
import android.content.SharedPreferences;

import androidx.compose.runtime.MutableState;

import b5.f0_2;

import io.github.gartano.autoexpand.ui.components.AppSnackbarState;

import kotlin.jvm.functions.Function1;

public final class SettingsToggleAction implements Function1 {
    public final int variant;
    public final MutableState state;
    public final SharedPreferences preferences;
    public final Context context;
    /**
     * Holds the f0_2 argument the constructor receives as coroutineScope. Invoke forwards it
     * unchanged, and nothing here calls a method on it.
     */
    public final f0_2 coroutineScope;
    /**
     * Passed to every handler along with message, so all branches of one instance receive the same
     * AppSnackbarState and String.
     */
    public final AppSnackbarState snackbarState;
    /**
     * Fixed at construction. An instance supplies this same String whichever value is toggled.
     */
    public final String message;

    /**
     * The variant is the last parameter. Values 0 to 26 each select one handler, and any other
     * value selects the final default handler.
     */
    public SettingsToggleAction(MutableState state, SharedPreferences preferences, Context context, f0_2 coroutineScope, AppSnackbarState snackbarState, String message, int variant) {
        this.variant = variant;
        this.state = state;
        this.preferences = preferences;
        this.context = context;
        this.coroutineScope = coroutineScope;
        this.snackbarState = snackbarState;
        this.message = message;
    }

    @Override // kotlin.jvm.functions.Function1
    public final Object invoke(Object value) {
        // Unboxed before the switch, so a null or non-Boolean argument throws before any handler
        // is chosen, whatever the variant.
        boolean checked = ((Boolean) value).booleanValue();
        // Branches group by handler class. 0 to 3 go to the ...$1$1 class and 4 and 5 to $10 and
        // $12. 6 to 14 go to $14, 15 and 16 to $14$12, and 17 to $14$6. 18 to 20 go to $16, 21 and
        // 22 to $2, and 23 to 26 to $3, $4, $7 and $8.
        switch (variant) {
            // Variants 0 to 3 call four different methods on the same class, for example variant 2
            // calls onFlagToggled.
            case 0:
                return SettingsScreensKt$SettingsScreen$9$1$2$2$1$1.onOptionToggled(
                        state, preferences, context, coroutineScope, snackbarState, message, checked);
            case 1:
                return SettingsScreensKt$SettingsScreen$9$1$2$2$1$1.onSettingToggled(
                        state, preferences, context, coroutineScope, snackbarState, message, checked);
            case 2:
                return SettingsScreensKt$SettingsScreen$9$1$2$2$1$1.onFlagToggled(
                        state, preferences, context, coroutineScope, snackbarState, message, checked);
            case 3:
                return SettingsScreensKt$SettingsScreen$9$1$2$2$1$1.onFeatureToggled(
                        state, preferences, context, coroutineScope, snackbarState, message, checked);
            case 4:
                return SettingsScreensKt$SettingsScreen$9$1$2$2$1$10.onFeatureToggled(
                        state, preferences, context, coroutineScope, snackbarState, message, checked);
            case 5:
                return SettingsScreensKt$SettingsScreen$9$1$2$2$1$12.onFeatureToggled(
                        state, preferences, context, coroutineScope, snackbarState, message, checked);
            // Variants 6 to 14 share one class and differ only in the method called. For example,
            // 9 calls onFlagToggled and 13 calls onBehaviorToggled.
            case 6:
                return SettingsScreensKt$SettingsScreen$9$1$2$2$1$14.onOptionToggled(
                        state, preferences, context, coroutineScope, snackbarState, message, checked);
            case 7:
                return SettingsScreensKt$SettingsScreen$9$1$2$2$1$14.onPreferenceToggled(
                        state, preferences, context, coroutineScope, snackbarState, message, checked);
            case 8:
                return SettingsScreensKt$SettingsScreen$9$1$2$2$1$14.onSettingToggled(
                        state, preferences, context, coroutineScope, snackbarState, message, checked);
            case 9:
                return SettingsScreensKt$SettingsScreen$9$1$2$2$1$14.onFlagToggled(
                        state, preferences, context, coroutineScope, snackbarState, message, checked);
            case 10:
                return SettingsScreensKt$SettingsScreen$9$1$2$2$1$14.onModeToggled(
                        state, preferences, context, coroutineScope, snackbarState, message, checked);
            case 11:
                return SettingsScreensKt$SettingsScreen$9$1$2$2$1$14.onStateToggled(
                        state, preferences, context, coroutineScope, snackbarState, message, checked);
            case 12:
                return SettingsScreensKt$SettingsScreen$9$1$2$2$1$14.onFeatureToggled(
                        state, preferences, context, coroutineScope, snackbarState, message, checked);
            case 13:
                return SettingsScreensKt$SettingsScreen$9$1$2$2$1$14.onBehaviorToggled(
                        state, preferences, context, coroutineScope, snackbarState, message, checked);
            case 14:
                return SettingsScreensKt$SettingsScreen$9$1$2$2$1$14.onActionToggled(
                        state, preferences, context, coroutineScope, snackbarState, message, checked);
            // Variants 15 and 16 reach the nested $14$12 class, not the $14 class used just above.
            case 15:
                return SettingsScreensKt$SettingsScreen$9$1$2$2$1$14$12.onModeToggled(
                        state, preferences, context, coroutineScope, snackbarState, message, checked);
            case 16:
                return SettingsScreensKt$SettingsScreen$9$1$2$2$1$14$12.onFeatureToggled(
                        state, preferences, context, coroutineScope, snackbarState, message, checked);
            case 17:
                return SettingsScreensKt$SettingsScreen$9$1$2$2$1$14$6.onFeatureToggled(
                        state, preferences, context, coroutineScope, snackbarState, message, checked);
            // Variants 18 to 20 call three different methods on the $16 class.
            case 18:
                return SettingsScreensKt$SettingsScreen$9$1$2$2$1$16.onModeToggled(
                        state, preferences, context, coroutineScope, snackbarState, message, checked);
            case 19:
                return SettingsScreensKt$SettingsScreen$9$1$2$2$1$16.onSettingToggled(
                        state, preferences, context, coroutineScope, snackbarState, message, checked);
            case 20:
                return SettingsScreensKt$SettingsScreen$9$1$2$2$1$16.onStateToggled(
                        state, preferences, context, coroutineScope, snackbarState, message, checked);
            case 21:
                return SettingsScreensKt$SettingsScreen$9$1$2$2$1$2.onFeatureToggled(
                        state, preferences, context, coroutineScope, snackbarState, message, checked);
            case 22:
                return SettingsScreensKt$SettingsScreen$9$1$2$2$1$2.onModeToggled(
                        state, preferences, context, coroutineScope, snackbarState, message, checked);
            // From 23 onward each variant calls onFeatureToggled on a separate class.
            case 23:
                return SettingsScreensKt$SettingsScreen$9$1$2$2$1$3.onFeatureToggled(
                        state, preferences, context, coroutineScope, snackbarState, message, checked);
            case 24:
                return SettingsScreensKt$SettingsScreen$9$1$2$2$1$4.onFeatureToggled(
                        state, preferences, context, coroutineScope, snackbarState, message, checked);
            case 25:
                return SettingsScreensKt$SettingsScreen$9$1$2$2$1$7.onFeatureToggled(
                        state, preferences, context, coroutineScope, snackbarState, message, checked);
            case 26:
                return SettingsScreensKt$SettingsScreen$9$1$2$2$1$8.onFeatureToggled(
                        state, preferences, context, coroutineScope, snackbarState, message, checked);
            // Reached for any variant above 26 or below 0, so an out-of-range variant goes to the
            // $9 handler and is not rejected.
            default:
                return SettingsScreensKt$SettingsScreen$9$1$2$2$1$9.onFeatureToggled(
                        state, preferences, context, coroutineScope, snackbarState, message, checked);
        }
    }
}
