package io.github.gartano.autoexpand.report

/** One self-test row for the sheet. */
data class ReportTestUi(
    val id: String,
    val title: String,
    val status: SelfTestStatus,
    val reason: String = "",
)
