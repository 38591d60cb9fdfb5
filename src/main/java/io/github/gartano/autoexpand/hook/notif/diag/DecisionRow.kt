package io.github.gartano.autoexpand.hook.notif.diag

/** Immutable decision snapshot row. The notification key is reduced to pkg + hash. */
data class DecisionRow(
    val seq: Long,
    val atMs: Long,
    val label: String,
    val decision: String,
    val reason: String,
    val pkg: String,
    val hash: String,
)
