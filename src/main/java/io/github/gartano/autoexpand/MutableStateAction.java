/*
 * Turns one MutableState into any of fifteen zero-argument Function0 actions, chosen by an integer
 * selector. The state is the only argument passed on, and each branch returns whatever its helper
 * returns. The same state object can back several instances with different selectors, so all of
 * them read and write one shared value.
 */
package io.github.gartano.autoexpand;

import androidx.compose.runtime.MutableState;

import kotlin.jvm.functions.Function0;

public final class MutableStateAction implements Function0 {
    public final int type;
    public final MutableState state;

    /**
     * The arguments come in state-then-selector order, the reverse of the field declarations. Both
     * fields are final, so the chosen action cannot change after construction.
     */
    public MutableStateAction(MutableState state, int type) {
        this.type = type;
        this.state = state;
    }

    @Override // kotlin.jvm.functions.Function0
    public final Object invoke() {
        // Selectors 0 to 13 map one-to-one onto the listed calls. Selector 14 and any value
        // outside 0 to 13 fall to onZonesClose.
        switch (type) {
            case 0:
                return HomeScreenKt$HomeScreen$2$1$1$8.openSupportDialog(state);
            case 1:
                return SettingsScreensKt$SettingsScreen$8.clearSelectedFeature(state);
            case 2:
                return SnapHistoryActivityKt$SnapHistoryScreen$3.onHistoryItemToggle(state);
            case 3:
                return SnapperSettingsCardKt$DebugCard$4.onDebugToggle(state);
            case 4:
                return HomeScreenKt.onHomeToggle(state);
            case 5:
                return SettingsScreensKt.onSettingsToggle(state);
            case 6:
                return SettingsScreensKt.onSettingsOpen(state);
            case 7:
                return SettingsScreensKt.onSettingsClose(state);
            case 8:
                return SnapHistoryActivityKt.onHistoryToggle(state);
            case 9:
                return SnapHistoryActivityKt.onHistoryOpen(state);
            case 10:
                return SnapHistoryActivityKt.onHistoryClose(state);
            case 11:
                return SnapperSettingsCardKt.onSnapperSettingsToggle(state);
            case 12:
                return ZonesScreenKt.onZonesToggle(state);
            case 13:
                return ZonesScreenKt.onZonesOpen(state);
            default:
                return ZonesScreenKt.onZonesClose(state);
        }
    }
}
