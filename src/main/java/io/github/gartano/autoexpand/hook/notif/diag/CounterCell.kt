/*
 * Plain mutable holder with no locking of its own.
 */
package io.github.gartano.autoexpand.hook.notif.diag

/** Mutable counter cell (Map<reason,count> + applied/failed/skipped tallies). */
class CounterCell {
    var applied = 0
    var failed = 0
    var skipped = 0
    /**
     * Keeps reasons in first-insertion order.
     */
    val reasons = LinkedHashMap<String, Int>()
}
