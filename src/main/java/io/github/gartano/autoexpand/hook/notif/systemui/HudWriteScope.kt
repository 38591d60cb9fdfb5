/*
 * Works like the engine scope but for presenter updates. suppressPresenter raises a per-thread
 * depth before its block and lowers it in finally, so isSuppressed stays true throughout, resets
 * after an exception, and never drops below zero.
 */
package io.github.gartano.autoexpand.hook.notif.systemui

/**
 * Thread-local scope marking writes during which presenter updates should be
 * suppressed. Inside [suppressPresenter], [isSuppressed] returns true.
 *
 * A thread-local counter (not a flag) so nested scopes work correctly.
 */
object HudWriteScope {

    private val depth: ThreadLocal<Int> = object : ThreadLocal<Int>() {
        override fun initialValue(): Int = 0
    }

    fun isSuppressed(): Boolean = (depth.get() ?: 0) > 0

    fun suppressPresenter(block: () -> Unit) {
        depth.set((depth.get() ?: 0) + 1)
        try {
            block()
        } finally {
            val d = (depth.get() ?: 1) - 1
            depth.set(if (d > 0) d else 0)
        }
    }
}
