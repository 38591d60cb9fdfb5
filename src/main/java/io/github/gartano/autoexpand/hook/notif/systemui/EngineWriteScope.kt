/*
 * Keeps a per-thread depth that suppress raises before its block runs and lowers in finally.
 * isSuppressed therefore stays true for the whole block, even if the block throws.
 */
package io.github.gartano.autoexpand.hook.notif.systemui

/**
 * Thread-local scope that marks writes made by our own engine, so observer
 * hooks can tell them apart.
 *
 * Inside [suppress], [EngineWriteScope.isSuppressed] returns true.
 *
 * A thread-local counter (not boolean) so nested scopes still work correctly.
 */
object EngineWriteScope {

    private val depth: ThreadLocal<Int> = object : ThreadLocal<Int>() {
        override fun initialValue(): Int = 0
    }

    fun isSuppressed(): Boolean = (depth.get() ?: 0) > 0

    fun <T> suppress(block: () -> T): T {
        depth.set((depth.get() ?: 0) + 1)
        try {
            return block()
        } finally {
            // The fallback of 1 and the clamp keep the depth from going below zero.
            val d = (depth.get() ?: 1) - 1
            depth.set(if (d > 0) d else 0)
        }
    }
}
