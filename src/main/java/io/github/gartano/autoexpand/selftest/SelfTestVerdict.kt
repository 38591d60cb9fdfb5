/*
 * Judges one self-test scenario from the diag snapshots taken before and after it. The engine
 * records its decisions with the notification key reduced to DiagKey's hash, so the decisions
 * added since the before snapshot are matched against the hashes of the posted keys. An
 * expanding decision passes; decisions that only declined fail with their reasons; no decision at
 * all fails. New write failures on the engine's counters are added as evidence, with log lines
 * from the scenario's window.
 */
package io.github.gartano.autoexpand.selftest

import io.github.gartano.autoexpand.hook.notif.diag.DiagKey
import io.github.gartano.autoexpand.hook.notif.diag.DiagSnapshot
import io.github.gartano.autoexpand.report.FeatureFacts

object SelfTestVerdict {
    private val EXPANDED = setOf("EXPAND", "ALREADY_EXPANDED", "EXPAND_GROUP", "READ_REWRITTEN", "PINNED")

    fun judge(
        id: SelfTestId,
        posted: PostedNotification,
        before: DiagSnapshot?,
        after: DiagSnapshot?,
        logs: LogSlice,
        features: FeatureFacts,
    ): SelfTestResult {
        if (posted.primaryKeys.isEmpty()) return failed(id, "nothing posted — reason=no NotificationManager")
        if (after == null) return failed(id, "diag dump after the test unavailable")
        val hashes = posted.primaryKeys.map(DiagKey::hashOf).toSet()
        // A SystemUI restart resets the seq, so a lower last seq than before means every row is new.
        val sinceSeq = before?.decisions?.lastOrNull()?.seq?.takeIf { it <= (after.decisions.lastOrNull()?.seq ?: 0) } ?: 0L
        val mine = after.decisions.filter { it.seq > sinceSeq && it.hash in hashes }
        val newFailures = after.counters.mapNotNull { row ->
            val was = before?.counter(row.surface, row.property)?.failed ?: 0
            if (row.failed > was) "write-failed ${row.surface}.${row.property} +${row.failed - was} " +
                row.reasons.entries.joinToString(",") { formatEntry(it) } else null
        }
        val evidence = mine.takeLast(3).map { "decision ${it.label} ${it.decision} reason=${it.reason}" } +
            newFailures + logs.lines.takeLast(2).map { "${it.tag}: ${it.text}" }
        val headsupOff = if (id.wire.startsWith("hud") && !features.headsupEnabled) " (heads-up expansion is off)" else ""
        val passedBy = mine.firstOrNull { ok(id, it.decision) }
        return when {
            passedBy != null && newFailures.isEmpty() ->
                passed(id, "engine ${passedBy.decision} via ${passedBy.label}", evidence)
            passedBy != null -> failed(id, "expanded but writes failed$headsupOff", evidence)
            mine.isEmpty() -> failed(id, "no engine decision for the posted key$headsupOff" +
                if (logs.available) "" else " — logcat ${logs.reason}", evidence)
            else -> failed(id, "engine declined: " + mine.last().let { "${it.decision} reason=${it.reason}" } + headsupOff, evidence)
        }
    }

    /** Cancel and custom-view scenarios pass on the decision they exist to provoke. */
    private fun ok(id: SelfTestId, decision: String): Boolean = when (id) {
        SelfTestId.HUD_CANCEL -> decision == "CANCELLED" || decision in EXPANDED
        SelfTestId.HUD_CUSTOM_VIEW -> decision != "VETO"
        else -> decision in EXPANDED
    }

    fun formatEntry(entry: Map.Entry<*, *>): String = "${entry.key}=${entry.value}"
}
