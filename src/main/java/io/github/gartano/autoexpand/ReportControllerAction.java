/*
 * Exposes two ReportController operations as Function0: selector 0 runs the self-test and every
 * other value sends the report.
 */
package io.github.gartano.autoexpand;

import io.github.gartano.autoexpand.report.ReportController;

import kotlin.Unit;
import kotlin.jvm.functions.Function0;

public final class ReportControllerAction implements Function0 {
    public final int type;
    public final ReportController controller;

    public ReportControllerAction(ReportController controller, int type) {
        this.type = type;
        this.controller = controller;
    }

    @Override // kotlin.jvm.functions.Function0
    public final Object invoke() {
        // The controller is the only argument, so both actions act on shared controller state
        // rather than on anything captured here.
        switch (type) {
            case 0:
                ReportSectionContent.Companion.runSelfTest(controller);
                return Unit.INSTANCE;
            default:
                ReportSectionContent.Companion.sendReport(controller);
                return Unit.INSTANCE;
        }
    }
}
