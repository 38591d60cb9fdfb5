/*
 * Tracks, per thread, whether code is inside an explicit arrow toggle. Callers wrap the toggle in
 * enter and exit, active checks the nesting depth, and programmatic blocks turn enter into a no-op
 * so toggles made by code are not counted.
 */
package io.github.gartano.autoexpand.hook.notif.systemui

/**
 * Thread-local marker for an explicit arrow toggle. [active] returns true
 * between [enter] and [exit] on the current thread.
 */
internal object ArrowIntent {

    private val depth: ThreadLocal<Int> = object : ThreadLocal<Int>() {
        override fun initialValue(): Int = 0
    }

    /**
     * Set while a [programmatic] block runs on the current thread. While set,
     * [enter] does nothing.
     */
    private val suppressed: ThreadLocal<Boolean> = object : ThreadLocal<Boolean>() {
        override fun initialValue(): Boolean = false
    }

    fun active(): Boolean = (depth.get() ?: 0) > 0

    fun enter() {
        // A suppressed enter leaves depth unchanged, so active stays false inside a programmatic
        // block unless an enter outside that block already raised it.
        if (suppressed.get() == true) return
        val d = depth.get() ?: 0
        depth.set(d + 1)
    }

    fun exit() {
        val d = depth.get() ?: 0
        // Depth is clamped at zero, so an exit without a counted enter leaves it at 0 instead of
        // going negative.
        if (d > 0) depth.set(d - 1)
    }

    /**
     * Run [block] with programmatic mode forced on, so [enter] calls within
     * the block do nothing. Restores the previous suppressed state afterwards,
     * so nested [programmatic] calls are safe.
     */
    fun <T> programmatic(block: () -> T): T {
        val prev = suppressed.get() ?: false
        suppressed.set(true)
        try {
            return block()
        } finally {
            suppressed.set(prev)
        }
    }
}
