/*
 * One parsed log entry with its time in epoch milliseconds, tag and message.
 */
package io.github.gartano.autoexpand.selftest

data class LogLine(
    val epochMs: Long,
    val tag: String,
    val text: String,
)
