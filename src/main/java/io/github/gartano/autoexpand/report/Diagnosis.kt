package io.github.gartano.autoexpand.report

/**
 * One interpreted finding: its [severity], a stable [code], a [title], the [cause] and the [evidence]
 * behind it.
 */
data class Diagnosis(
    val severity: Severity,
    val code: String,       // stable finding key
    val title: String,
    val cause: String,
    val evidence: String,
)
