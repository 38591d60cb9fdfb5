package io.github.gartano.autoexpand.report

/** Result of a relay ship attempt. */
data class RelaySend(
    val outcome: RelayOutcome,
    val ticket: String = "",
    /** Failure reason. */
    val reason: String = ""
)
