/*
 * A closed set of send phases; only Sent carries a ticket and only Failed a reason.
 */
package io.github.gartano.autoexpand.report

/** Where sending the report currently stands. */
sealed interface ReportSendState {
    data object Idle : ReportSendState
    data object Running : ReportSendState
    data object Sending : ReportSendState
    data class Sent(val ticket: String) : ReportSendState
    data class Failed(val reason: String) : ReportSendState
}
