/*
 * Wraps a Kotlin Function2 so it can be used where a java.util.function.BiFunction is needed. The
 * selector decides which helper receives the wrapped function and the two arguments.
 */
package io.github.gartano.autoexpand.hook;

import io.github.gartano.autoexpand.hook.notif.systemui.DeadCallLatch;

import java.util.function.BiFunction;

import kotlin.jvm.functions.Function2;

// Adapts a Kotlin Function2 to a BiFunction; the selector picks the merge body.
public final class PairDispatcher implements BiFunction<Object, Object, Object> {
    public final int selector;

    public final Function2 function;

    public PairDispatcher(Function2 function, int selector) {
        this.selector = selector;
        this.function = function;
    }

    @Override
    public final Object apply(Object first, Object second) {
        switch (selector) {
            // Selector 0 needs the wrapped function to be a SafeHookFailureHandler, and any other
            // function type throws ClassCastException here.
            case 0: return SafeHooks.invokeMerge((SafeHookFailureHandler) function, first, second);
            default: return DeadCallLatch.applyMerge(function, first, second);
        }
    }
}
