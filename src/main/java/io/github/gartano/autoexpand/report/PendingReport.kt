package io.github.gartano.autoexpand.report

/**
 * A crash fingerprint not yet reported, with how many times it was seen.
 */
data class PendingReport(
    val fingerprint: String,
    val count: Int = 1,
)
