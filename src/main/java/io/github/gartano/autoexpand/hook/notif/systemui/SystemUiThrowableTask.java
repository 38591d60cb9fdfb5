/*
 * Defers a failure message about a member that could not be read, pairing the captured name with
 * the captured error. The selector picks the boolean, field, int or long variant, and every
 * selector above 2 or below 0 takes the long one.
 */
package io.github.gartano.autoexpand.hook.notif.systemui;

import kotlin.jvm.functions.Function0;

// No-argument lambda reporting a failed read of the named member.
public final class SystemUiThrowableTask implements Function0<Object> {
    public final int selector;

    public final String name;

    public final Throwable error;

    /**
     * The argument order is name, selector, error, unlike SystemUiThrowableSupplier, which takes
     * the error first.
     */
    public SystemUiThrowableTask(String name, int selector, Throwable error) {
        this.selector = selector;
        this.name = name;
        this.error = error;
    }

    @Override
    public final Object invoke() {
        switch (selector) {
            case 0: return SystemUiAdapter.boolReadFailure(name, error);
            case 1: return SystemUiAdapter.fieldReadFailure(name, error);
            case 2: return SystemUiAdapter.intReadFailure(name, error);
            default: return SystemUiAdapter.longReadFailure(name, error);
        }
    }
}
