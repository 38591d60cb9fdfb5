/*
 * Builds the report section of settings as a composable function object that passes its UI state
 * and five callbacks to ReportScreen. Each callback is remembered and calls a companion function.
 * These functions forward to ReportController, update the consent or selected-feature state owned
 * by the caller, or copy the ticket id and show a snackbar.
 */
package io.github.gartano.autoexpand

import android.content.ClipData
import android.content.ClipboardManager
import android.content.Context

import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.remember

import io.github.gartano.autoexpand.report.ConsentState
import io.github.gartano.autoexpand.report.ReportController
import io.github.gartano.autoexpand.ui.components.AppSnackbarState
import io.github.gartano.autoexpand.ui.report.ReportScreen
import io.github.gartano.autoexpand.ui.report.ReportUiState

/**
 * Null means no feature is selected. The report screen resets the selection through
 * onClearSelectedFeature.
 */
internal fun clearSelectedFeature(selectedFeature: MutableState<String?>) {
    selectedFeature.value = null
}

/** Report section of the settings screen, wiring the report screen to the controller. */
internal class ReportSectionContent(
    private val screenState: ReportUiState,
    private val reportController: ReportController,
    private val context: Context,
    private val reportConsent: MutableState<ConsentState?>,
    private val snackbar: AppSnackbarState,
    private val selectedFeature: MutableState<String?>,
) : @Composable () -> Unit {
    @Composable
    override fun invoke() {
        ReportScreen(
            state = screenState,
            onConsentChange = remember(reportController) { { checked: Boolean -> setReportConsent(reportController, reportConsent, checked) } },
            onRunSelfTest = remember(reportController) { { runSelfTest(reportController) } },
            onSend = remember(reportController) { { sendReport(reportController) } },
            onCopyTicket =
                remember(screenState, context) {
                    { copyTicketId(screenState, context, snackbar) }
                },
            onBack = remember { { clearSelectedFeature(selectedFeature) } },
        )
    }

    companion object {
        fun setReportConsent(
            reportController: ReportController,
            reportConsent: MutableState<ConsentState?>,
            checked: Boolean,
        ) {
            // The controller is updated first, then the local state mirrors it. Only YES or NO is
            // ever set here: checked true gives YES, and false gives NO.
            reportController.setConsent(checked)
            reportConsent.value = if (checked) ConsentState.YES else ConsentState.NO
        }

        fun runSelfTest(reportController: ReportController) {
            reportController.runSelfTest()
        }

        fun sendReport(reportController: ReportController) {
            reportController.sendReport()
        }

        fun copyTicketId(
            screenState: ReportUiState,
            context: Context,
            snackbar: AppSnackbarState,
        ) {
            // With a null ticketId, nothing is copied and no snackbar appears.
            screenState.ticketId?.let { ticketId ->
                val clipboard = context.getSystemService(Context.CLIPBOARD_SERVICE) as? ClipboardManager
                // The safe cast means that if the clipboard service is not available, nothing is
                // copied.
                clipboard?.setPrimaryClip(ClipData.newPlainText("report number", ticketId))
                snackbar.show(context.getString(R.string.report_ticket_copied))
            }
        }
    }
}
