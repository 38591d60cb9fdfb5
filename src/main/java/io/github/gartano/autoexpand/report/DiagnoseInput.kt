package io.github.gartano.autoexpand.report

import io.github.gartano.autoexpand.hook.notif.diag.DiagSnapshot
import io.github.gartano.autoexpand.selftest.SelfTestResult

/**
 * Everything needed to build the diagnostic report, gathered by the caller.
 *
 * @param snapshot the diagnostic snapshot, or null when none could be taken.
 * @param dumpError user-facing reason when [snapshot] is null.
 * @param tests self-test results.
 * @param features the feature switches; a failed test of a switched-off feature is downgraded.
 * @param includeBaseline when false the system-baseline block is omitted.
 */
data class DiagnoseInput(
    val snapshot: DiagSnapshot?,
    val dumpError: String? = null,
    val tests: List<SelfTestResult> = emptyList(),
    val features: FeatureFacts = FeatureFacts(),
    val includeBaseline: Boolean = true
)
