package io.github.gartano.autoexpand.report

/** Outcome of a diag dump request: the dump text, or a short error code. */
data class DiagResult(
    val text: String?,
    val error: String?
)
