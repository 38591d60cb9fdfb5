package io.github.gartano.autoexpand.hook.notif.diag

/** Immutable counter snapshot row, keyed by surface and property. */
data class CounterRow(
    val surface: String,
    val property: String,
    val applied: Int,
    val skipped: Int,
    val failed: Int,
    val reasons: Map<String, Int>,
)
