/*
 * Classifies hook liveness from an optional engine dump and an optional ready signal by checking
 * in a fixed order: missing dump, then invalid identity in the dump, then mismatch with the
 * signal. The first failing check decides the result, and each result carries a detail string of
 * the facts it used.
 */
package io.github.gartano.autoexpand.report

import io.github.gartano.autoexpand.hook.notif.diag.DiagSnapshot

/**
 * Pure liveness classification, no context / IO. Given the engine's dump (if it answered) and the ready
 * signal's (pid, startedAt) (if we have one), decide LIVE / NO_ANSWER / NO_PROCESS / PROCESS_CHANGED.
 *
 *  - dump null → NO_ANSWER
 *  - pid<=0 or startedAtMs<=0 → NO_PROCESS
 *  - a signal whose identity differs from the dump's → PROCESS_CHANGED
 *  - otherwise → LIVE
 */
object LivenessGate {
    fun evaluate(snapshot: DiagSnapshot?, dumpError: String?, signal: HookSignal?): LivenessResult {
        if (snapshot == null) {
            // No dump: the engine did not answer.
            return LivenessResult(LivenessState.NO_ANSWER, "reason=${dumpError ?: "empty"}")
        }
        val pid = snapshot.build.pid
        val startedAt = snapshot.build.startedAtMs
        if (pid <= 0 || startedAt <= 0L) {
            return LivenessResult(LivenessState.NO_PROCESS, "pid=$pid startedAt=$startedAt")
        }
        // A null signal skips this comparison, so a valid dump alone is LIVE; e.g. signal 1200/500
        // against dump 1200/900 gives PROCESS_CHANGED.
        if (signal != null && (signal.pid != pid || signal.startedAtMs != startedAt)) {
            return LivenessResult(LivenessState.PROCESS_CHANGED, "signal=${signal.pid}/${signal.startedAtMs} dump=$pid/$startedAt")
        }
        val r = snapshot.runtime
        return LivenessResult(LivenessState.LIVE, "pid=$pid startedAt=$startedAt engineReady=${r.engineReady} runtimeReady=${r.runtimeReady}")
    }
}
