/*
 * The events ExpandEngine.handle takes: one subtype per hooked SystemUI call or app-side signal,
 * each carrying only the values the engine reads from it.
 */
package io.github.gartano.autoexpand.hook.notif.core

import io.github.gartano.autoexpand.hook.notif.PrefsFacts

/**
 * Sealed, so a when over these subtypes can name every case without an else branch; as data
 * classes, two events with equal fields compare equal.
 */
sealed class CoreEvent {
    data class Install(val engineCount: Int) : CoreEvent()
    data class Keyguard(val on: Boolean) : CoreEvent()
    data class RowKeyguard(val key: String, val on: Boolean) : CoreEvent()
    /**
     * SystemUiAdapter sends SessionStart("shade-open") only when ShadeSessionGate.onExpanded
     * reports a new shade open, then executes the writes the engine returns.
     */
    data class SessionStart(val reason: String) : CoreEvent()
    data class SessionEnd(val reason: String) : CoreEvent()
    data class Prefs(val facts: PrefsFacts) : CoreEvent()
    data class Post(val key: String) : CoreEvent()
    data class Update(val key: String) : CoreEvent()
    data class Attach(val key: String) : CoreEvent()
    data class Cancel(val key: String) : CoreEvent()
    data class ShadeSystemExpanded(val key: String, val requested: Boolean) : CoreEvent()
    data class SystemIsExpanded(val key: String, val allowOnKeyguard: Boolean) : CoreEvent()
    data class Swipe(val key: String) : CoreEvent()
    data class UserArrow(val key: String, val groupExpandedNow: Boolean?) : CoreEvent()
    data class UserGroupToggle(val key: String, val expanded: Boolean) : CoreEvent()
    data class HeadsUp(val key: String, val up: Boolean) : CoreEvent()
    data class Pinned(val key: String, val pinned: Boolean) : CoreEvent()
    /**
     * Sent by SystemUiAdapter.offer with the key from registerEntry: a VETO decision nulls the
     * hooked call's result, and a REPLACE decision runs its writes against that call, so
     * replaceEntry can swap args[0].
     */
    data class HudOffer(val key: String) : CoreEvent()
    data class HudEnd(val key: String) : CoreEvent()
    data class ResetUserExpansion(val key: String) : CoreEvent()
}
