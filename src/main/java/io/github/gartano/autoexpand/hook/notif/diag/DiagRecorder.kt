/*
 * Routes every recording call from hooks anywhere in the process into one shared counter store and
 * one decision ring, which DiagState.capture later copies through the two snapshot methods.
 * Counters take applied, failed or skipped outcomes per surface and property. Decisions are
 * timestamped rows. Because both stores are singletons for the process, every writer and every
 * dump see the same data until resetForTest clears them.
 */
package io.github.gartano.autoexpand.hook.notif.diag

/**
 * Process-global facade over [DiagCounterStore] + [DecisionRing], the accumulators that
 * diagnostic snapshots read from.
 */
object DiagRecorder {
    /** Per-surface apply/fail/skip counters - see [DiagCounterStore]. */
    val counters: DiagCounterStore = DiagCounterStore()

    /** Bounded decision/note ring - see [DecisionRing]. */
    val decisions: DecisionRing = DecisionRing()

    /** Stamp an applied surface write ([surface], [property]). */
    fun applied(surface: String, property: String) = counters.applied(surface, property)

    /** Point-in-time copy of every counter row recorded so far. */
    fun countersSnapshot(): List<CounterRow> = counters.snapshot()

    /** Stamp a decision ([label]: what [decision] was taken, for [reason]) on [key] at [atMs]. */
    fun decision(label: String, decision: String, reason: String, key: String, atMs: Long) =
        decisions.add(label, decision, reason, key, atMs)

    /** Point-in-time copy of the decision ring. */
    fun decisionSnapshot(): List<DecisionRow> = decisions.snapshot()

    /** Stamp a surface write failure carrying its [reason]. */
    fun failed(surface: String, property: String, reason: String) = counters.failed(surface, property, reason)

    /** Reset both underlying stores; meant for tests. */
    fun resetForTest() {
        // The two stores are independent, so both resets are needed to bring the recorder back to
        // empty.
        counters.reset()
        decisions.reset()
    }

    /** Stamp a surface write skip (declined, not a failure) carrying its [reason]. */
    fun skipped(surface: String, property: String, reason: String) = counters.skipped(surface, property, reason)
}
