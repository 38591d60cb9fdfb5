/*
 * Builds one-argument change handlers that receive a new value and apply it through a held
 * MutableState. Text callers pass a String. Toggles pass a Boolean, which is unboxed before the
 * call.
 */
package io.github.gartano.autoexpand;

import androidx.compose.runtime.MutableState;

import kotlin.jvm.functions.Function1;

public final class StateUpdater implements Function1 {
    public final int type;
    public final MutableState state;

    public StateUpdater(MutableState state, int type) {
        this.type = type;
        this.state = state;
    }

    @Override // kotlin.jvm.functions.Function1
    public final Object invoke(Object value) {
        switch (type) {
            case 0:
                return AppListActivityKt$AppListScreen$2.onSearchQueryChanged(state, (String) value);
            case 1:
                // Unboxing means a null argument throws NullPointerException here instead of
                // reaching the helper. The same holds for case 3.
                boolean enabled = ((Boolean) value).booleanValue();
                return SettingsScreensKt$SettingsScreen$6.setDontShowWhatsNew(state, enabled);
            case 2:
                return SettingsScreensKt$SettingsScreen$9$1$2.selectFeature(state, (String) value);
            case 3:
                boolean checked = ((Boolean) value).booleanValue();
                return SettingsScreensKt$SettingsScreen$9$1$2$2$1.setFlagState(state, checked);
            case 4:
                return ZonesScreenKt$ZonesTab$9.updateShortcutSearch(state, (String) value);
            case 5:
                return ZonesScreenKt.onZoneNameChange(state, (String) value);
            case 6:
                return ZonesScreenKt.onZoneQueryChange(state, (String) value);
            case 7:
                return ZonesScreenKt.onZoneLabelChange(state, (String) value);
            // Selector 8 and any value outside 0 to 7 use onZoneValueChange.
            default:
                return ZonesScreenKt.onZoneValueChange(state, (String) value);
        }
    }
}
