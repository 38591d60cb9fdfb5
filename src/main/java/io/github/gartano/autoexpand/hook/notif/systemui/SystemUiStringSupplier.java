/*
 * Builds one of three SystemUiAdapter messages about the captured name at invoke time, not at
 * construction. The messages are select layout missing, private layout missing, or no content for
 * any other selector.
 */
package io.github.gartano.autoexpand.hook.notif.systemui;

import kotlin.jvm.functions.Function0;

// No-argument lambda capturing a name; the selector picks which message body runs.
public final class SystemUiStringSupplier implements Function0<Object> {
    public final int selector;

    public final String name;

    public SystemUiStringSupplier(String name, int selector) {
        this.selector = selector;
        this.name = name;
    }

    @Override
    public final Object invoke() {
        switch (selector) {
            // Each case passes only the captured name, so the message text depends on nothing else
            // held here.
            case 0: return SystemUiAdapter.selectLayoutMissingMessage(name);
            case 1: return SystemUiAdapter.privateLayoutMissingMessage(name);
            default: return SystemUiAdapter.noContentMessage(name);
        }
    }
}
