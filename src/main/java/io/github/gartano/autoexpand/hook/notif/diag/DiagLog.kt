/*
 * Single process-wide DiagLogRing that all callers share.
 */
package io.github.gartano.autoexpand.hook.notif.diag

internal object DiagLog {
    private val ring = DiagLogRing()
    fun add(level: Char, text: String) = ring.add(level, text)
    fun snapshot(): List<DiagLogRow> = ring.snapshot()
    fun resetForTest() = ring.reset()
}
