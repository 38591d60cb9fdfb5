/*
 * Zero-argument function that passes two captured MutableState objects to
 * SnapperSettingsCardKt.toggleSnapperStates for variant 0, or to ZonesScreenKt.toggleZoneStates
 * for any other variant, and returns that call's result.
 */
package io.github.gartano.autoexpand;

import androidx.compose.runtime.MutableState;

import kotlin.jvm.functions.Function0;

public final class StateActionHandler implements Function0 {
    public final int variant;
    public final MutableState first;
    public final MutableState second;

    /**
     * first and second are forwarded in the order given here, so swapping them at construction
     * swaps them in the call.
     */
    public StateActionHandler(MutableState first, MutableState second, int variant) {
        this.variant = variant;
        this.first = first;
        this.second = second;
    }

    @Override // kotlin.jvm.functions.Function0
    public final Object invoke() {
        switch (this.variant) {
            case 0:
                return SnapperSettingsCardKt.toggleSnapperStates(this.first, this.second);
            default:
                return ZonesScreenKt.toggleZoneStates(this.first, this.second);
        }
    }
}
