package io.github.gartano.autoexpand.report

import io.github.gartano.autoexpand.hook.notif.diag.DiagLogRow
import io.github.gartano.autoexpand.selftest.LogLine
import io.github.gartano.autoexpand.selftest.SelfTestResult

/**
 * Everything one bug report is rendered from, in a single immutable bundle.
 *
 * [ring] is the session log ring buffer and [verdict] a precomputed verdict; both
 * default to empty/null.
 */
data class ReportInput(
    val device: DeviceFacts,
    val family: String,
    val diagnosis: List<Diagnosis>,
    val tests: List<SelfTestResult>,
    val dump: String,
    val dumpError: String?,
    val moduleLog: List<LogLine>,
    val logcat: List<LogLine>,
    val generatedAt: Long,
    val note: String = "",
    val selftestError: String? = null,
    val logcatError: String? = null,
    val ring: List<DiagLogRow> = emptyList(),
    val verdict: ReportVerdict? = null,
)
