/*
 * Shared one-argument callback for diagnostics. Selector 0 bumps the applied count of a
 * CounterCell through DiagCounterStore, and any other selector formats a map entry with DiagDump.
 */
package io.github.gartano.autoexpand.hook.notif.diag;

import java.util.Map;

import kotlin.jvm.functions.Function1;

// Shared one-argument lambda for the diagnostics code; the selector picks which body runs.
public final class DiagEntryMapper implements Function1<Object, Object> {
    public final int selector;

    public DiagEntryMapper(int selector) { this.selector = selector; }

    @Override
    public final Object invoke(Object it) {
        switch (selector) {
            case 0: return DiagCounterStore.incrementApplied((CounterCell) it);
            default: return DiagDump.formatEntry((Map.Entry) it);
        }
    }
}
