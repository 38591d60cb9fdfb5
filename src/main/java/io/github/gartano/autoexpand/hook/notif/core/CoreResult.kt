/*
 * Wraps one core decision with its explanation and requested writes, and refuses construction when
 * any text field is blank so every result can be logged and traced.
 */
package io.github.gartano.autoexpand.hook.notif.core

/**
 * One decision the core reached, with what an observer needs:
 *  - [reason]  why the decision was taken.
 *  - [source]  which entry point the decision came through.
 *  - [logLine] the line to log for this decision.
 *  - [writes]  the world mutations the decision asks for.
 *
 * [reason], [source] and [logLine] must not be blank.
 */
data class CoreResult(
    val decision: CoreDecision,
    val reason: String,
    val source: String,
    val logLine: String,
    val writes: List<CoreWrite> = emptyList(),
) {
    /**
     * Blank means empty or whitespace only, so a reason of a single space throws
     * IllegalArgumentException at construction.
     */
    init {
        require(reason.isNotBlank()) { "CoreResult.reason must not be blank" }
        require(source.isNotBlank()) { "CoreResult.source must not be blank" }
        require(logLine.isNotBlank()) { "CoreResult.logLine must not be blank" }
    }
}
