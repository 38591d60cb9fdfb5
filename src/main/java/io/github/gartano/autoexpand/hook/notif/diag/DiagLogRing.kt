/*
 * Holds a bounded log in which the first pinned rows since reset are kept. Later rows go into a
 * FIFO that fills the rest of the capacity. snapshot copies pinned rows, then rolling rows, under
 * the lock.
 */
package io.github.gartano.autoexpand.hook.notif.diag

import android.os.SystemClock

internal class DiagLogRing(
    val capacity: Int = CAPACITY,
    val pinned: Int = minOf(PINNED, capacity),
) {
    private val lock = Any()
    /**
     * With the defaults there are 50 pinned and 150 rolling rows, so row 201 evicts row 51.
     */
    private val pinnedCount = pinned.coerceIn(0, capacity)
    private val rollingCapacity = capacity - pinnedCount
    private val pinnedRows = ArrayDeque<DiagLogRow>()
    private val rollingRows = ArrayDeque<DiagLogRow>()

    fun add(level: Char, text: String) = synchronized(lock) {
        val row = DiagLogRow(
            atMs = SystemClock.elapsedRealtime(),
            level = level,
            text = text.take(MAX_TEXT),
        )
        if (pinnedRows.size < pinnedCount) {
            pinnedRows += row
        } else {
            rollingRows += row
            // If rollingCapacity is zero, each row past the pinned ones is dropped immediately.
            while (rollingRows.size > rollingCapacity) rollingRows.removeFirst()
        }
    }

    fun snapshot(): List<DiagLogRow> = synchronized(lock) {
        pinnedRows.toList() + rollingRows.toList()
    }

    fun reset() = synchronized(lock) {
        pinnedRows.clear()
        rollingRows.clear()
    }

    companion object {
        const val CAPACITY = 200
        const val PINNED = 50
        const val MAX_TEXT = 300
    }
}
