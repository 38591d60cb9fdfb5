/*
 * Defers a Context-based diagnostic action until invoke. Selector 0 installs DiagProbe's receiver,
 * selector 1 sends the hook-ready signal, and any other selector collects a report through
 * AutoReportFactory.
 */
package io.github.gartano.autoexpand.hook.notif.diag;

import android.content.Context;

import io.github.gartano.autoexpand.report.AutoReportFactory;

import kotlin.jvm.functions.Function0;

// No-argument lambda capturing a Context; the selector picks which body runs.
public final class DiagProbeSupplier implements Function0<Object> {
    public final int selector;

    public final Context context;

    /**
     * The Context is held for the callback's whole lifetime and passed to whichever helper the
     * selector picks.
     */
    public DiagProbeSupplier(Context context, int selector) {
        this.selector = selector;
        this.context = context;
    }

    @Override
    public final Object invoke() {
        switch (selector) {
            case 0: return DiagProbe.installReceiver(context);
            case 1: return HookReadySignal.sendHookReady(context);
            default: return AutoReportFactory.collectReport(context);
        }
    }
}
