/*
 * Adapts three screen functions to a two-argument Function2 that receives a Composer and an
 * Integer. The stored argument and the stored changed value are fixed at construction. Only the
 * two call-time values vary between invocations.
 */
package io.github.gartano.autoexpand;

import android.content.SharedPreferences;

import androidx.compose.runtime.Composer;

import io.github.gartano.autoexpand.ui.report.ReportScreenKt;
import io.github.gartano.autoexpand.ui.report.ReportTest;

import kotlin.jvm.functions.Function0;
import kotlin.jvm.functions.Function2;

public final class ComposeKeyBinder implements Function2 {
    public final int type;
    public final int changed;
    public final Object arg;

    public ComposeKeyBinder(Object arg, int changed, int type) {
        this.type = type;
        this.arg = arg;
        this.changed = changed;
    }

    @Override // kotlin.jvm.functions.Function2
    public final Object invoke(Object composer, Object force) {
        // The stored arg must match the branch: SharedPreferences for 0, Function0 for 1, and
        // ReportTest for every other selector.
        switch (type) {
            case 0:
                return SettingsScreensKt.SettingsPrefsRestart((SharedPreferences) arg, changed, (Composer) composer, ((Integer) force).intValue());
            case 1:
                return SnapHistoryActivityKt.SnapHistoryScreenRestart((Function0) arg, changed, (Composer) composer, ((Integer) force).intValue());
            default:
                return ReportScreenKt.updateCheckRow((ReportTest) arg, changed, (Composer) composer, ((Integer) force).intValue());
        }
    }
}
