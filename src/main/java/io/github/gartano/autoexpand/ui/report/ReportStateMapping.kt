/*
 * Converts the report engine's state into the flatter state the report screen draws, with no side
 * effects. It folds the send state and diagnostic progress into the sending, canSend, ticket and
 * error fields. Blank text is filled with a default or turned into null, and each test goes
 * through the private helper below.
 */
package io.github.gartano.autoexpand.ui.report

import io.github.gartano.autoexpand.report.ReportSendState
import io.github.gartano.autoexpand.report.ReportTestUi
import io.github.gartano.autoexpand.report.SelfTestStatus
import io.github.gartano.autoexpand.report.ReportUiState as EngineReportUiState

/** Maps the engine's state to the screen's display state (no I/O — pure). */
fun EngineReportUiState.toScreenState(): ReportUiState {
    // A Running send state also counts as sending once diagnostics are no longer running: Running
    // with progress.running false gives true.
    val sending = sendState is ReportSendState.Sending || (sendState is ReportSendState.Running && !progress.running)
    val screenTests = tests.map { it.toScreenTest() }
    val progressFraction = progress.fraction
    val summaryText = summary.ifBlank { "Run the checks to see a live diagnosis." }
    // Sending is blocked while diagnostics run, even if the engine reports canSend.
    val canSendNow = canSend && !progress.running
    // A non-blank ticketId wins; otherwise a Sent state's ticket is used, and a blank or missing
    // result becomes null.
    val ticket = ticketId.ifBlank {
        when (val s = sendState) {
            is ReportSendState.Sent -> s.ticket
            else -> ""
        }
    }.takeIf { it.isNotBlank() }
    val diagRunning = progress.running
    // Only a Failed state with a non-blank reason yields an error; every other case gives null.
    val error = when (val s = sendState) {
        is ReportSendState.Failed -> s.reason.takeIf { it.isNotBlank() }
        else -> null
    }
    return ReportUiState(
        consent = consent,
        lastReportAt = lastReportAt,
        tests = screenTests,
        progress = progressFraction,
        resultSummary = summaryText,
        sendEnabled = canSendNow,
        sending = sending,
        ticketId = ticket,
        selfTestRunning = diagRunning,
        sendError = error,
    )
}

/**
 * Each SelfTestStatus maps one to one onto a ReportTestStatus, and a blank reason becomes null.
 */
private fun ReportTestUi.toScreenTest(): ReportTest = ReportTest(
    id = id,
    name = title,
    status = when (status) {
        SelfTestStatus.PENDING -> ReportTestStatus.Pending
        SelfTestStatus.RUNNING -> ReportTestStatus.Running
        SelfTestStatus.PASS -> ReportTestStatus.Passed
        SelfTestStatus.FAIL -> ReportTestStatus.Failed
        SelfTestStatus.SKIPPED -> ReportTestStatus.Skipped
    },
    detail = reason.ifBlank { null },
)
