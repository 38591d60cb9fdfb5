/*
 * Bundles one report's gathered data: device facts, family, raw dump text plus a nullable error
 * and parsed snapshot, logcat capture, collection time, and ring rows that default to empty.
 */
package io.github.gartano.autoexpand.report

import io.github.gartano.autoexpand.hook.notif.diag.DiagLogRow
import io.github.gartano.autoexpand.hook.notif.diag.DiagSnapshot
import io.github.gartano.autoexpand.selftest.LogcatCapture

data class CollectedReport(
    val device: DeviceFacts,
    val family: String,
    val dumpText: String,
    val dumpError: String?,
    val dump: DiagSnapshot?,
    val logcat: LogcatCapture,
    val collectedAt: Long,
    val ring: List<DiagLogRow> = emptyList(),
)
