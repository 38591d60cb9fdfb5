/*
 * Each get() delegates to KeyboardHook.createDefault and returns whatever that call returns.
 */
package io.github.gartano.autoexpand;

import java.util.function.Supplier;

public final class KeyboardHookSupplier implements Supplier {
    @Override // java.util.function.Supplier
    public final Object get() {
        return KeyboardHook.createDefault();
    }
}
