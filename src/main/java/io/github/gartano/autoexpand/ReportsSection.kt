/*
 * Draws the report section with one consent switch that goes through ReportController rather than
 * SharedPreferences.
 */
package io.github.gartano.autoexpand

import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import androidx.compose.ui.res.stringResource
import io.github.gartano.autoexpand.report.ConsentState
import io.github.gartano.autoexpand.report.ReportController
import io.github.gartano.autoexpand.report.ReportUiState

@Composable
internal fun ColumnScope.ReportsSection(
    reportController: ReportController,
    reportBackend: State<ReportUiState>,
    reportConsent: MutableState<ConsentState?>,
) {
    SectionLabel(stringResource(R.string.sys_section_reports))
    // The switch position follows reportBackend's consent flag, not reportConsent; reportConsent
    // is updated alongside setConsent, mapping true to YES and false to NO, with no snackbar or
    // reboot message.
    ToggleRow(
        title   = stringResource(R.string.system_reports_title),
        description = stringResource(R.string.system_reports_desc),
        checked = reportBackend.value.consent,
        onCheckedChange = { toggleReportConsent(reportController, reportConsent, it) }
    )
}

fun toggleReportConsent(reportController: ReportController, reportConsent: MutableState<ConsentState?>, enabled: Boolean) {
    reportController.setConsent(enabled)
    reportConsent.value = if (enabled) ConsentState.YES else ConsentState.NO
}
