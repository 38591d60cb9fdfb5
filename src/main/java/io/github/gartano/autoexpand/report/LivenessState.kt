/*
 * Four liveness outcomes, one per check in LivenessGate; only LIVE counts as live in
 * LivenessResult.
 */
package io.github.gartano.autoexpand.report

/**
 * Liveness of the hook as classified by [LivenessGate].
 */
enum class LivenessState {
    /** Engine dump answered and the running process has a non-zero pid and start time. */
    LIVE,
    /** The engine dump did not answer. */
    NO_ANSWER,
    /** The engine dump answered but reports no valid pid / start time. */
    NO_PROCESS,
    /** The ready signal's pid / start time differ from the running engine's. */
    PROCESS_CHANGED,
}
