/*
 * A single log entry holding elapsed-realtime milliseconds, a level character, and text.
 */
package io.github.gartano.autoexpand.hook.notif.diag

data class DiagLogRow(
    val atMs: Long, val level: Char, val text: String,
)
