/*
 * Counts applied, skipped and failed outcomes per surface and property under one lock, along with
 * a bounded tally of reasons. The key joins surface and property with a NUL character, and
 * snapshot splits it back apart. Each returned row gets its own copy of the reason map.
 */
package io.github.gartano.autoexpand.hook.notif.diag

/** Thread-safe counters keyed by surface and property, keeping at most [maxReasons] reasons per key. */
class DiagCounterStore(private val maxReasons: Int = 12) {
    private val lock = Any(); private val cells = LinkedHashMap<String, CounterCell>()
    private fun mutate(surface: String, property: String, block: CounterCell.() -> Unit) {
        // The cell is created on first use, so every call leaves an entry even when it only counts
        // a skip or failure.
        synchronized(lock) { cells.getOrPut("$surface\u0000$property") { CounterCell() }.block() }
    }
    // Over the limit, the least frequent reason is dropped unless it is the one just counted.
    private fun CounterCell.bumpReason(reason: String) {
        reasons[reason] = (reasons[reason] ?: 0) + 1
        // minByOrNull picks the earliest-inserted entry with the lowest count, so among tied
        // reasons the oldest is evicted first.
        if (reasons.size > maxReasons) reasons.minByOrNull { it.value }?.key?.takeIf { it != reason }?.let(reasons::remove)
    }
    fun applied(surface: String, property: String) = mutate(surface, property) { applied++ }
    fun skipped(surface: String, property: String, reason: String) = mutate(surface, property) { skipped++; bumpReason(reason.ifBlank{"unspecified"}) }
    fun failed(surface: String, property: String, reason: String) = mutate(surface, property) { failed++; bumpReason(reason.ifBlank{"unknown"}) }
    fun reset() = synchronized(lock) { cells.clear() }
    /**
     * A key with no NUL becomes a row with an empty property; the reasons map is copied so later
     * bumps do not change returned rows.
     */
    fun snapshot(): List<CounterRow> = synchronized(lock) { cells.map { (key,v) ->
        val i=key.indexOf('\u0000'); CounterRow(if(i>=0) key.substring(0,i) else key, if(i>=0) key.substring(i+1) else "", v.applied, v.skipped, v.failed, LinkedHashMap(v.reasons)) } }
}
