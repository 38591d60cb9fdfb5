/*
 * Lists every outcome kind a core decision can carry; a CoreResult pairs one of these with its
 * reason, source and log line.
 */
package io.github.gartano.autoexpand.hook.notif.core

/**
 * The closed set of things the core can "decide". The world effects of a decision go in
 * [CoreWrite].
 */
enum class CoreDecision {
    REGISTERED, ATTACHED, UPDATED,
    EXPAND, ALREADY_EXPANDED, EXPAND_GROUP, COLLAPSE, SKIP, DEFER,
    ALLOW, VETO,
    REPLACE, PINNED, UNPINNED, CANCELLED, SWIPED, READ_REWRITTEN,
    GROUP_MEMORY, TICK,
    INSTALLED, PREFS_APPLIED, NOOP,
}
