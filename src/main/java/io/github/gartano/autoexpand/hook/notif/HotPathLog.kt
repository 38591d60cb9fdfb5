/*
 * Decides whether a hot-path log line for a label and key should be written: always the first
 * time, again whenever its state string changes, and not while the state repeats. Suppressed
 * repeats are counted and reported on the next change. Entries are capped, with the oldest
 * inserted evicted first. Every call is synchronized on one lock.
 */
package io.github.gartano.autoexpand.hook.notif

/** Bounded duplicate suppression for signatures repeated by hot notification paths. */
internal class HotPathLog(maxEntries: Int = 512) {

    private class Entry(var state: String, var suppressed: Int)
    data class Decision(val log: Boolean, val suppressed: Int)

    /**
     * Zero or negative sizes become 1, so the cap can never block all new entries.
     */
    private val max = maxEntries.coerceAtLeast(1)
    private val lock = Any()
    /**
     * Insertion-ordered and not reordered on reads, so the iterator's first key is the oldest
     * inserted and eviction is first-in-first-out.
     */
    private val states = LinkedHashMap<String, Entry>()

    fun shouldLog(label: String, key: String, state: String): Decision = synchronized(lock) {
        /**
         * The NUL separator keeps label "a" with key "bc" distinct from label "ab" with key "c".
         */
        val token = "$label\u0000$key"
        val entry = states[token]
        if (entry == null) {
            // One entry is evicted before inserting, so the size stays at most max; the evicted
            // entry's suppressed count is lost.
            if (states.size >= max) {
                val iterator = states.keys.iterator()
                if (iterator.hasNext()) {
                    iterator.next()
                    iterator.remove()
                }
            }
            states[token] = Entry(state, 0)
            Decision(log = true, suppressed = 0)
        } else if (entry.state != state) {
            val suppressed = entry.suppressed
            entry.state = state
            entry.suppressed = 0
            Decision(log = true, suppressed = suppressed)
        } else {
            // Suppressed calls report 0; the count surfaces only when the state changes.
            entry.suppressed++
            Decision(log = false, suppressed = 0)
        }
    }
}
