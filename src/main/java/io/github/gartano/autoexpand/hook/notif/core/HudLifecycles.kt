/*
 * Keeps HUD lifecycles in an access-ordered map that evicts the least recently used entry past
 * maxEntries. offer creates or refreshes an entry, end marks it ENDED but keeps it for reuse, and
 * remove and clear delete entries.
 */
package io.github.gartano.autoexpand.hook.notif.core

/**
 * Bounded LRU dictionary of HUD lifecycles keyed by sbn key.
 */
class HudLifecycles(private val maxEntries: Int = 256) {
    /**
     * The constructor argument true orders entries by access, so get and isActive count as use;
     * with maxEntries 256, inserting a 257th key evicts the one touched longest ago.
     */
    private val byKey: LinkedHashMap<String, HudLifecycle> = object : LinkedHashMap<String, HudLifecycle>(32, 0.75f, true) {
        override fun removeEldestEntry(eldest: MutableMap.MutableEntry<String, HudLifecycle>?): Boolean = size > maxEntries
    }

    fun get(key: String): HudLifecycle? = byKey[key]
    fun isActive(key: String): Boolean = byKey[key]?.isActive == true
    fun anyActive(): Boolean = byKey.values.any { it.isActive }

    fun offer(key: String, pkg: String?, groupKey: String?, whenMillis: Long, phase: HudPhase = HudPhase.OFFERED): HudLifecycle {
        val existing = byKey[key]
        if (existing == null) {
            val lc = HudLifecycle(key = key, pkg = pkg, groupKey = groupKey, whenMillis = whenMillis, phase = phase)
            byKey[key] = lc
            return lc
        }
        // Refresh in place; while the entry is active its ownership flags are kept.
        existing.pkg = pkg
        existing.groupKey = groupKey
        existing.whenMillis = whenMillis
        // Offering an ENDED key resets it to the given phase with both flags false, while an
        // OFFERED entry offered as SHOWN only advances its phase.
        if (!existing.isActive) {
            // Ended entry reused — reset ownership flags so the new HUD starts clean.
            existing.phase = phase
            existing.expandedByUs = false
            existing.clearedPinned = false
        } else if (phase == HudPhase.SHOWN) {
            existing.markShown()
        }
        return existing
    }

    fun end(key: String) { byKey[key]?.end() }
    fun remove(key: String) { byKey.remove(key) }
    fun clear() { byKey.clear() }
}
