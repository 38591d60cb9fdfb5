/*
 * One lock guards every read and write, so each snapshot is a consistent copy.
 */
package io.github.gartano.autoexpand.hook.notif.diag

/**
 * Bounded decision ring: last [capacity] rows, oldest evicted.
 * seq is monotonic until [reset]. Strings are stored as given, so callers keep them short.
 */
class DecisionRing(val capacity: Int = 60) {
    private val lock = Any()
    private val rows = ArrayDeque<DecisionRow>()
    private var nextSeq = 1L

    fun add(label: String, decision: String, reason: String, key: String, atMs: Long): DecisionRow = synchronized(lock) {
        // Stores what DiagKey.pkgOf and hashOf return instead of the raw key.
        val row = DecisionRow(nextSeq++, atMs, label, decision, reason, DiagKey.pkgOf(key), DiagKey.hashOf(key))
        rows.addLast(row)
        // With capacity 60, the 61st add evicts seq 1.
        while (rows.size > capacity) rows.removeFirst()
        row
    }

    fun snapshot(): List<DecisionRow> = synchronized(lock) { rows.toList() }
    /**
     * Returns 0 when empty, including right after reset.
     */
    fun lastSeq(): Long = synchronized(lock) { rows.lastOrNull()?.seq ?: 0 }
    fun reset() { synchronized(lock) { rows.clear(); nextSeq = 1 } }
}
