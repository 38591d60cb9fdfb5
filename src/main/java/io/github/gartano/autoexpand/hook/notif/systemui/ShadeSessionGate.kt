/*
 * Holds one flag shared by onExpanded and onShadeClosed, so either a collapse or a close re-arms
 * the next scan.
 */
package io.github.gartano.autoexpand.hook.notif.systemui

/**
 * Allows one automatic scan per shade open; re-armed when the shade collapses
 * or closes.
 */
internal class ShadeSessionGate {
    private var scanned = false

    /**
     * Example: calls with true, true, false, true return true, false, false, true.
     */
    fun onExpanded(expanded: Boolean): Boolean {
        if (!expanded) {
            scanned = false
            return false
        }
        if (scanned) return false
        scanned = true
        return true
    }

    fun onShadeClosed() {
        scanned = false
    }
}
