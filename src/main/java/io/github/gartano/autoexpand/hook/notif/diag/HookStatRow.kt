package io.github.gartano.autoexpand.hook.notif.diag

/**
 * One row of the hook-install statistics: a hook's name and phase, how many
 * bindings it attached, its failure count, the first and last timestamps, and
 * the last exception, if any.
 */
data class HookStatRow(
    val name: String,
    val phase: String,
    val bound: Int,
    val failures: Int,
    val firstAt: Long,
    val lastAt: Long,
    val exception: String?,
)
