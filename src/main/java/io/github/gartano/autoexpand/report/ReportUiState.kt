package io.github.gartano.autoexpand.report

/** UI state for the Report screen. */
data class ReportUiState(
    val consent: Boolean = false,
    val lastReportAt: Long? = null,
    val tests: List<ReportTestUi> = emptyList(),
    val progress: ReportProgress = ReportProgress(),
    val summary: String = "",
    val sendState: ReportSendState = ReportSendState.Idle,
    /** Ticket id of the last report, empty if none. */
    val ticketId: String = "",
) {
    /** Send is allowed unless we are mid-send or mid-test. */
    val canSend: Boolean
        get() = sendState !is ReportSendState.Sending && sendState !is ReportSendState.Running
}
