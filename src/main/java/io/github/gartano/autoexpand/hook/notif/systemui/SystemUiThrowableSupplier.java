/*
 * Defers building an error message from the captured Throwable until invoke. Selectors 0, 1 and 2
 * give the dozing, interactive and expand-button messages, and any other selector gives the
 * attached message.
 */
package io.github.gartano.autoexpand.hook.notif.systemui;

import kotlin.jvm.functions.Function0;

// No-argument lambda building an error message from a Throwable.
public final class SystemUiThrowableSupplier implements Function0<Object> {
    public final int selector;

    public final Throwable error;

    /**
     * The error is kept as given and passed unchanged to the message helper at invoke time.
     */
    public SystemUiThrowableSupplier(Throwable error, int selector) {
        this.selector = selector;
        this.error = error;
    }

    @Override
    public final Object invoke() {
        switch (selector) {
            case 0: return SystemUiAdapter.dozingErrorMessage(error);
            case 1: return SystemUiAdapter.interactiveErrorMessage(error);
            case 2: return SystemUiAdapter.expandButtonErrorMessage(error);
            default: return SystemUiAdapter.attachedErrorMessage(error);
        }
    }
}
