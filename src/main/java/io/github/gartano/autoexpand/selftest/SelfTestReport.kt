/*
 * Holds one self-test run: the check results, dump text from before and after, an optional
 * snapshot or its error text, captured logcat, start and finish times, and a locked flag.
 */
package io.github.gartano.autoexpand.selftest

import io.github.gartano.autoexpand.hook.notif.diag.DiagSnapshot

data class SelfTestReport(
    val results: List<SelfTestResult>,
    val dumpText: String,
    val dumpBeforeText: String,
    val dump: DiagSnapshot?,
    val dumpError: String?,
    val logcat: LogcatCapture,
    val startedAt: Long,
    val finishedAt: Long,
    val locked: Boolean,
)
