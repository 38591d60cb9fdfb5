/*
 * Collapses a diagnostic snapshot into flat counts for the report: present caps against total
 * caps, missing required caps, bound and failed hooks, and applied, skipped and failed counters
 * summed over all entries. The family, pid and start time are taken from the snapshot as they are,
 * while the caller supplies live.
 */
package io.github.gartano.autoexpand.report

import io.github.gartano.autoexpand.hook.notif.diag.DiagSnapshot

/**
 * Diagnoser verdict folded from a [DiagSnapshot] into a small handful of
 * summary numbers.
 */
data class ReportVerdict(
    val live: Boolean,
    val family: String,
    val capsOk: Int,
    val capsTotal: Int,
    val capsMissingRequired: Int,
    val hooksBound: Int,
    val hooksFailed: Int,
    val applied: Int,
    val skipped: Int,
    val failed: Int,
    val pid: Int,
    val startedAtMs: Long,
) {
    companion object {
        fun from(snapshot: DiagSnapshot, live: Boolean): ReportVerdict {
            val family = snapshot.runtime.family
            // capsOk counts only present entries and capsTotal counts all of them, so capsOk never
            // exceeds capsTotal.
            val capsOk = snapshot.caps.count { it.present }
            val capsTotal = snapshot.caps.size
            val capsMissing = snapshot.missingRequired().size
            // Only hooks in phase "bound" add their bound counts, but failures are summed over
            // every hook, so hooks (bound, 3, 0) and (pending, 2, 1) give hooksBound 3 and
            // hooksFailed 1.
            val hooksBound = snapshot.hooks
                .filter { it.phase == "bound" }
                .sumOf { it.bound }
            val hooksFailed = snapshot.hooks.sumOf { it.failures }
            // Empty counter lists sum to 0, so a snapshot with no counters reports zeros.
            val applied = snapshot.counters.sumOf { it.applied }
            val skipped = snapshot.counters.sumOf { it.skipped }
            val failed = snapshot.counters.sumOf { it.failed }
            return ReportVerdict(
                live = live,
                family = family,
                capsOk = capsOk,
                capsTotal = capsTotal,
                capsMissingRequired = capsMissing,
                hooksBound = hooksBound,
                hooksFailed = hooksFailed,
                applied = applied,
                skipped = skipped,
                failed = failed,
                pid = snapshot.build.pid,
                startedAtMs = snapshot.build.startedAtMs,
            )
        }
    }
}
