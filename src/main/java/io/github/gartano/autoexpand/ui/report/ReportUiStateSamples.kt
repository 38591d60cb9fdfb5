/*
 * Builds two sample ReportUiState values over the same five check names: one with checks mid-run
 * and sending allowed, one after a send with all checks passed. Both take the current time as a
 * default argument, so a caller can pass a fixed clock and get repeatable output. The first sets
 * lastReportAt two days back, and the second sets it to that time. JvmName fixes the JVM class
 * holding these functions as ReportUiStateKt.
 */
@file:JvmName("ReportUiStateKt")

package io.github.gartano.autoexpand.ui.report

// Sample state with the checks in mixed states, last report two days ago.
fun previewReportUiState(now: Long = System.currentTimeMillis()) = ReportUiState(
    consent = true,
    lastReportAt = now - 2 * DAY_MS,
    tests = listOf(
        ReportTest(name = "Pop-up opens by itself", status = ReportTestStatus.Passed),
        ReportTest(name = "Shade opens a message", status = ReportTestStatus.Running),
        ReportTest(name = "Status bar taps work", status = ReportTestStatus.Pending),
        ReportTest(name = "Screenshots work", status = ReportTestStatus.Failed),
        ReportTest(name = "Lock screen opens a message", status = ReportTestStatus.Passed),
    ),
    progress = 0.62f,
    resultSummary = "Run the checks to see how your phone is doing.",
    sendEnabled = true,
    sending = false,
    ticketId = null,
)

// Sample state after a report was sent: all checks passed and a ticket is set.
fun sentReportUiState(now: Long = System.currentTimeMillis()) = ReportUiState(
    consent = true,
    lastReportAt = now,
    tests = listOf(
        ReportTest(name = "Pop-up opens by itself", status = ReportTestStatus.Passed),
        ReportTest(name = "Shade opens a message", status = ReportTestStatus.Passed),
        ReportTest(name = "Status bar taps work", status = ReportTestStatus.Passed),
        ReportTest(name = "Screenshots work", status = ReportTestStatus.Passed),
        ReportTest(name = "Lock screen opens a message", status = ReportTestStatus.Passed),
    ),
    progress = 1f,
    resultSummary = "Report sent. Ticket AE-2481.",
    sendEnabled = false,
    sending = false,
    ticketId = "AE-2481",
)

/**
 * One day in milliseconds is 24*60*60*1000 = 86,400,000. The L suffix makes it a Long, so 2 *
 * DAY_MS = 172,800,000 subtracts straight from the Long timestamp.
 */
private const val DAY_MS = 24 * 60 * 60 * 1000L
