/*
 * A no-argument callback with no captured state that returns DiagProcess.computeStartedAtMs each
 * time it is invoked.
 */
package io.github.gartano.autoexpand.hook.notif.diag;

import kotlin.jvm.functions.Function0;

public final class DiagProcessSupplier implements Function0<Object> {
    public DiagProcessSupplier() {
    }

    @Override
    public final Object invoke() {
        return DiagProcess.computeStartedAtMs();
    }
}
