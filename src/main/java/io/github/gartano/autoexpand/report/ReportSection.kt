package io.github.gartano.autoexpand.report

/** One section row in the sheet. */
data class ReportSection(
    val name: String,
    val status: String,
    val reason: String = "",
)
