/*
 * Counts failures per key and reports the key as dead once the count reaches the threshold, unless
 * onSuccess has already marked the key alive. Both collections are concurrent, so several threads
 * may report on the same key.
 */
package io.github.gartano.autoexpand.hook.notif.systemui

import java.util.concurrent.ConcurrentHashMap

/**
 * Tracks call failures for a given key. When failures reach [threshold]
 * without any prior success, the latch transitions to "dead" — callers
 * should skip the call.
 *
 * A single success clears the count and marks the key "alive" forever,
 * so a later failure after a previously-working call doesn't kill it.
 */
class DeadCallLatch(private val threshold: Int = 3) {

    private val failures = ConcurrentHashMap<Any, Int>()
    private val alive: MutableSet<Any> = ConcurrentHashMap.newKeySet()

    fun isDead(key: Any): Boolean {
        val f = failures[key] ?: 0
        return f >= threshold && !alive.contains(key)
    }

    /** @return true iff this failure is the one that tripped the latch. */
    fun onFailure(key: Any): Boolean {
        if (alive.contains(key)) return false
        var tripped = false
        // merge adds one atomically. With the default threshold of 3, the third failure returns 3
        // and trips the latch, while a fourth returns 4 and does not, so only one failure returns
        // true.
        failures.merge(key, 1) { a, b -> a + b }?.let { if (it == threshold) tripped = true }
        return tripped
    }

    fun onSuccess(key: Any) {
        // Only the first success clears the count, because add returns false for a key that is
        // already alive.
        if (alive.add(key)) failures.remove(key)
    }
}
