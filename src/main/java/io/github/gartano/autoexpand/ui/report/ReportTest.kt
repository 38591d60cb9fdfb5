/*
 * One report check: a required name and status, with optional id and detail.
 */
package io.github.gartano.autoexpand.ui.report

data class ReportTest(
    val id: String? = null,
    val name: String,
    val status: ReportTestStatus,
    val detail: String? = null,
)
