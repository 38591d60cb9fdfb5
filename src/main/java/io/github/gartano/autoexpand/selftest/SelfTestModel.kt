/*
 * Helpers that build a SelfTestResult with a status, using the test's title.
 */
package io.github.gartano.autoexpand.selftest

import io.github.gartano.autoexpand.report.SelfTestStatus

fun failed(id: SelfTestId, reason: String, evidence: List<String> = emptyList()): SelfTestResult =
    SelfTestResult(id, id.title, SelfTestStatus.FAIL, reason, evidence)

fun passed(id: SelfTestId, reason: String, evidence: List<String> = emptyList()): SelfTestResult =
    SelfTestResult(id, id.title, SelfTestStatus.PASS, reason, evidence)

/**
 * A skipped result takes a reason but no evidence.
 */
fun skipped(id: SelfTestId, reason: String): SelfTestResult =
    SelfTestResult(id, id.title, SelfTestStatus.SKIPPED, reason)
