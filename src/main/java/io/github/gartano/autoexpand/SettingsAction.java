/*
 * Wraps eight settings, testing, keyboard and history actions as Function0, each needing up to
 * three captured objects. Three constructors fill first, second and third. Context, when present,
 * always goes into second, and each branch casts the fields in its own order.
 */
package io.github.gartano.autoexpand;

import android.content.Context;
import android.content.SharedPreferences;
import android.inputmethodservice.InputMethodService;
import android.widget.PopupWindow;

import androidx.compose.runtime.MutableFloatState;
import androidx.compose.runtime.MutableIntState;
import androidx.compose.runtime.MutableState;

import b5.f0_2;

import io.github.gartano.autoexpand.debug.TestNotifier;
import io.github.gartano.autoexpand.ui.components.AppSnackbarState;
import io.github.gartano.autoexpand.ui.report.ReportUiState;

import kotlin.jvm.functions.Function0;

public final class SettingsAction implements Function0 {
    public final int type;
    public final Object first;
    public final Object second;
    public final Object third;

    /**
     * This constructor always builds selector 3. It stores the notification kind in first, the
     * context in second and the counter in third, matching the argument order sendTestNotification
     * uses.
     */
    public SettingsAction(Context context, TestNotifier.Kind kind, MutableIntState counter) {
        this.type = 3;
        this.second = context;
        this.first = kind;
        this.third = counter;
    }

    @Override // kotlin.jvm.functions.Function0
    public final Object invoke() {
        // Cases 1, 2 and 4 pass third before second, so SharedPreferences or state come ahead of
        // the Context, even though the Context is stored in second.
        switch (type) {
            case 0:
                return SettingsScreensKt$SettingsScreen$8.copyTicketId((ReportUiState) first, (Context) second, (AppSnackbarState) third);
            case 1:
                return SettingsScreensKt$SettingsScreen$9$1$2$2$1$15.onVibrationStrengthSaved((MutableIntState) first, (SharedPreferences) third, (Context) second);
            case 2:
                return SettingsScreensKt$SettingsScreen$9$1$2$2$1$16.saveShakeSensitivity((MutableFloatState) first, (SharedPreferences) third, (Context) second);
            case 3:
                return TestingScreenKt$TestingScreen$1$3.sendTestNotification((Context) second, (TestNotifier.Kind) first, (MutableIntState) third);
            case 4:
                return TestingScreenKt$TestingScreen$1$5.launchTest((f0_2) first, (MutableState) third, (Context) second);
            case 5:
                return KeyboardHook.onPopupAction((KeyboardHook) first, (InputMethodService) second, (PopupWindow) third);
            case 6:
                // Case 6 expects SharedPreferences in first and two MutableState values, so it
                // must be built with the four-argument constructor that takes the selector last.
                return SettingsScreensKt.saveSettings((SharedPreferences) first, (MutableState) second, (MutableState) third);
            default:
                // Selector 7 and any value outside 0 to 6 reload the snap history from a
                // SnapHistoryDb in first, using two MutableState values.
                return SnapHistoryActivityKt.reloadHistory((SnapHistoryDb) first, (MutableState) second, (MutableState) third);
        }
    }

    /**
     * Puts the Context into second whatever the selector, so the branches that cast second to
     * Context work.
     */
    public SettingsAction(int type, Context context, Object first, Object third) {
        this.type = type;
        this.first = first;
        this.third = third;
        this.second = context;
    }

    /**
     * A generic constructor for branches whose second value is not a Context, such as 5, 6 and 7.
     * It takes the selector last.
     */
    public SettingsAction(Object first, Object second, Object third, int type) {
        this.type = type;
        this.first = first;
        this.second = second;
        this.third = third;
    }
}
