/*
 * Turns a Boolean toggle into a call that passes a ReportController, a MutableState and the new
 * value to one of two settings handlers.
 */
package io.github.gartano.autoexpand;

import androidx.compose.runtime.MutableState;

import io.github.gartano.autoexpand.report.ReportController;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;

public final class ReportToggleHandler implements Function1 {
    public final int type;
    public final ReportController controller;
    public final MutableState state;

    public ReportToggleHandler(ReportController controller, MutableState state, int type) {
        this.type = type;
        this.controller = controller;
        this.state = state;
    }

    @Override // kotlin.jvm.functions.Function1
    public final Object invoke(Object value) {
        // The Boolean is unboxed before the switch, so a null argument throws NullPointerException
        // for both branches.
        boolean enabled = ((Boolean) value).booleanValue();
        // Selector 0 calls setReportConsent. Every other value calls toggleReportConsent.
        switch (type) {
            case 0:
                ReportSectionContent.Companion.setReportConsent(controller, state, enabled);
                return Unit.INSTANCE;
            default:
                ReportsSectionKt.toggleReportConsent(controller, state, enabled);
                return Unit.INSTANCE;
        }
    }
}
