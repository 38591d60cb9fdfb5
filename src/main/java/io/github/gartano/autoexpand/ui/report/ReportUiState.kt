/*
 * Holds the report view's state: consent, last report time, checks and progress, summary text,
 * send flags, ticket id and errors.
 */
package io.github.gartano.autoexpand.ui.report

data class ReportUiState(
    val consent: Boolean,
    val lastReportAt: Long?,
    val tests: List<ReportTest>,
    val progress: Float,
    val resultSummary: String,
    val sendEnabled: Boolean,
    val sending: Boolean,
    val ticketId: String?,
    val selfTestRunning: Boolean = false,
    val sendError: String? = null,
)
