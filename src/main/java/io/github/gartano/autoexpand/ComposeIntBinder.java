/*
 * Wraps two screen functions that take only a changed value, a Composer and an Integer. No other
 * object is captured.
 */
package io.github.gartano.autoexpand;

import androidx.compose.runtime.Composer;

import kotlin.jvm.functions.Function2;

public final class ComposeIntBinder implements Function2 {
    public final int type;
    public final int changed;

    public ComposeIntBinder(int changed, int type) {
        this.type = type;
        this.changed = changed;
    }

    @Override // kotlin.jvm.functions.Function2
    public final Object invoke(Object p1, Object p2) {
        Composer composer = (Composer) p1;
        int value = ((Integer) p2).intValue();
        // Selector 0 picks the settings screen. Every other value picks the snapper settings card.
        switch (type) {
            case 0:
                return SettingsScreensKt.SettingsScreenRestart(changed, composer, value);
            default:
                return SnapperSettingsCardKt.SnapperSettingsCardRestart(changed, composer, value);
        }
    }
}
