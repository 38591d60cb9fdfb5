/*
 * Binds one ZonesHook instance to a no-argument callback that asks ZonesHook whether that instance
 * is active or enabled, as the selector picks.
 */
package io.github.gartano.autoexpand.hook;

import kotlin.jvm.functions.Function0;

// Lambda bound to a ZonesHook; the selector picks which body runs.
public final class ZonesHookSupplier implements Function0<Object> {
    public final int selector;

    public final ZonesHook hook;

    public ZonesHookSupplier(ZonesHook hook, int selector) {
        this.selector = selector;
        this.hook = hook;
    }

    @Override
    public final Object invoke() {
        switch (selector) {
            case 0: return ZonesHook.checkActive(hook);
            // Every selector other than 0 runs the enabled check.
            default: return ZonesHook.checkEnabled(hook);
        }
    }
}
