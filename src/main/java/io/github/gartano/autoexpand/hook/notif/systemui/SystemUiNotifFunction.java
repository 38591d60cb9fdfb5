/*
 * Wraps a Kotlin Function1 as a java.util.function.Function for Java APIs. It passes the wrapped
 * mapper and the argument to one of three SystemUiAdapter set-building helpers, chosen by the
 * selector.
 */
package io.github.gartano.autoexpand.hook.notif.systemui;

import java.util.function.Function;

import io.github.gartano.autoexpand.hook.notif.NotifDispatchFunction;

import kotlin.jvm.functions.Function1;

// Adapts a Kotlin Function1 to a java.util.function.Function.
public final class SystemUiNotifFunction implements Function<Object, Object> {
    public final int selector;

    public final Function1 function;

    public SystemUiNotifFunction(Function1 function, int selector) {
        this.selector = selector;
        this.function = function;
    }

    @Override
    public final Object apply(Object it) {
        // The wrapped function must be a NotifDispatchFunction. The cast comes before the switch,
        // so any other Function1 throws ClassCastException on the first apply, whatever the
        // selector.
        NotifDispatchFunction mapper = (NotifDispatchFunction) function;
        switch (selector) {
            case 0: return SystemUiAdapter.mapToSet(mapper, it);
            case 1: return SystemUiAdapter.mapSequenceToSet(mapper, it);
            default: return SystemUiAdapter.collectToSet(mapper, it);
        }
    }
}
