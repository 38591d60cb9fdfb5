/*
 * Records one check's outcome as its id, title, status and reason, plus evidence lines that
 * default to an empty list.
 */
package io.github.gartano.autoexpand.selftest

import io.github.gartano.autoexpand.report.SelfTestStatus

data class SelfTestResult(
    val id: SelfTestId,
    val title: String,
    val status: SelfTestStatus,
    val reason: String,
    val evidence: List<String> = emptyList(),
)
