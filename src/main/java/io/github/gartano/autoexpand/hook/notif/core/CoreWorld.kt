/*
 * Declares the read-only queries the core uses to look up rows, group summaries and their
 * children, plus two clocks.
 */
package io.github.gartano.autoexpand.hook.notif.core

/**
 * Read-only view of the world the core reasons about. The core never touches a surface; it asks
 * the world.
 */
interface CoreWorld {
    /** The row for [key] (null when none). */
    fun snapshot(key: String): RowSnapshot?
    /** Key of the summary covering [key]'s group (null when none). */
    fun summaryKeyOf(key: String): String?
    /** All summary rows currently present. */
    fun summaries(): List<RowSnapshot>
    /** Children of the summary with key [summaryKey]. */
    fun childrenOf(summaryKey: String): List<RowSnapshot>
    /**
     * Wall-clock and uptime readings are separate queries, so a caller can pick the clock a
     * comparison needs.
     */
    fun wallNow(): Long
    fun uptimeNow(): Long
}
