/*
 * Defers one of two actions behind a no-argument callback that holds two untyped values. Selector
 * 0 runs NotifHooks.runInstall with the hooks object and the package load parameters. Any other
 * selector calls SystemUiAdapter.callMerge with a Method and a Throwable.
 */
package io.github.gartano.autoexpand.hook.notif;

import de.robv.android.xposed.callbacks.XC_LoadPackage;

import io.github.gartano.autoexpand.hook.notif.systemui.SystemUiAdapter;

import java.lang.reflect.Method;

import kotlin.jvm.functions.Function0;

// No-argument lambda capturing two values; the selector picks which body runs.
public final class NotifHookTask implements Function0<Object> {
    public final int selector;

    public final Object first;

    public final Object second;

    /**
     * first and second must match the types that the chosen case casts to. A mismatch only shows
     * up as ClassCastException when invoke runs, not here.
     */
    public NotifHookTask(int selector, Object first, Object second) {
        this.selector = selector;
        this.first = first;
        this.second = second;
    }

    @Override
    public final Object invoke() {
        switch (selector) {
            case 0: return NotifHooks.runInstall((NotifHooks) first, (XC_LoadPackage.LoadPackageParam) second);
            default: return SystemUiAdapter.callMerge((Method) first, (Throwable) second);
        }
    }
}
