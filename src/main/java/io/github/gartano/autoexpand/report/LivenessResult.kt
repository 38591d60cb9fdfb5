/*
 * Pairs a liveness state with its detail text; live is true only for LIVE.
 */
package io.github.gartano.autoexpand.report

/** A liveness verdict: the [state], the [detail]ed facts that produced it, and a derived [live] flag. */
data class LivenessResult(val state: LivenessState, val detail: String = "") {
    val live: Boolean get() = state == LivenessState.LIVE
}
