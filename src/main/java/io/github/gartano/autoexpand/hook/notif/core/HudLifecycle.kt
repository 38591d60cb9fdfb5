/*
 * Holds one HUD entry's mutable metadata and phase; markShown only advances OFFERED to SHOWN,
 * while end forces ENDED from any phase.
 */
package io.github.gartano.autoexpand.hook.notif.core

/**
 * Lifecycle of one HUD entry, with what we changed on it ([expandedByUs], [clearedPinned]) so it
 * can be undone.
 */
class HudLifecycle(
    val key: String,
    var pkg: String?,
    var groupKey: String?,
    var whenMillis: Long,
    var phase: HudPhase = HudPhase.OFFERED,
    var expandedByUs: Boolean = false,
    var clearedPinned: Boolean = false,
) {
    val isActive: Boolean get() = phase == HudPhase.OFFERED || phase == HudPhase.SHOWN
    /**
     * On an ENDED entry this does nothing, so a late show cannot revive it.
     */
    fun markShown() { if (phase == HudPhase.OFFERED) phase = HudPhase.SHOWN }
    fun end() { phase = HudPhase.ENDED }
}
