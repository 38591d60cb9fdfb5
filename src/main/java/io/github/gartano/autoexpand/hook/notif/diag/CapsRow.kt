package io.github.gartano.autoexpand.hook.notif.diag

/**
 * One capability probe row.
 * [resolved] is null when nothing was found; [tried] lists the candidates that were probed.
 */
data class CapsRow(
    val name: String,
    val required: Boolean,
    val present: Boolean,
    val resolved: String?,
    val tried: List<String>,
    val fallback: String?,
)
