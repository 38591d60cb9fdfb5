/*
 * Outcome of one logcat read: success flag, failure reason and parsed entries.
 */
package io.github.gartano.autoexpand.selftest

data class LogcatCapture(
    val ok: Boolean,
    val reason: String,
    val lines: List<LogLine>,
)
