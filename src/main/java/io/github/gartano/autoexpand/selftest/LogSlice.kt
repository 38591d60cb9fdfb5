/*
 * Log entries for a time window, or a reason why none are available.
 */
package io.github.gartano.autoexpand.selftest

data class LogSlice(
    val available: Boolean,
    val reason: String = "",
    val lines: List<LogLine> = emptyList(),
)
