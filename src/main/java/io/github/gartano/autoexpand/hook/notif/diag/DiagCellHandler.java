/*
 * Captures a DiagCounterStore and a key, so that when given a CounterCell it records either a
 * failure (selector 0) or a skip (any other selector) for that key in the store.
 */
package io.github.gartano.autoexpand.hook.notif.diag;

import kotlin.jvm.functions.Function1;

// Lambda applied to a CounterCell of the given store and key.
public final class DiagCellHandler implements Function1 {
    public final int selector;

    public final DiagCounterStore store;

    public final String key;

    public DiagCellHandler(DiagCounterStore store, String key, int selector) {
        this.selector = selector;
        this.store = store;
        this.key = key;
    }

    @Override
    public final Object invoke(Object it) {
        // The cast comes before the switch, so a non-CounterCell argument fails whatever the
        // selector.
        CounterCell cell = (CounterCell) it;
        switch (selector) {
            case 0: return DiagCounterStore.incrementFailed(store, key, cell);
            default: return DiagCounterStore.incrementSkipped(store, key, cell);
        }
    }
}
