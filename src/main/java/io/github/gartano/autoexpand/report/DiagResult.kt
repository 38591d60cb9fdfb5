package io.github.gartano.autoexpand.report

/** Outcome of the diagnose flow: a built report, or a human-readable error. */
data class DiagResult(
    val text: String?,
    val error: String?
)
