/*
 * Keeps in-memory notification state in several maps keyed by strings, each capped separately by
 * the same LRU limit. Row snapshots enter through note, and per-scope newest times through
 * refreshNewest. The flag methods then read or toggle markers per key or per summary key. Keyguard
 * edges reported to noteKeyguard start and end sessions, and each session change empties the
 * opened-this-session set. clear resets every field to its starting value.
 */
package io.github.gartano.autoexpand.hook.notif.core

/**
 * Per-notification state store:
 *
 *   - rows:            per-key KeyInfo (pkg / groupKey / when + 2 booleans)
 *   - newestByScope:   scopeKey → newest (key, when) for the newest-in-scope
 *                      check
 *   - pendingSummaries: summary keys with new content
 *   - collapsedGroups: summary keys the user has collapsed by hand
 *   - sessionOpen + openedThisSession: per-session tracking of keys that
 *                      were already opened
 *   - keyguardState:   last seen lock/unlock state for the edge detect
 *
 * All bounded by an LRU LinkedHashMap so leaked entries evict automatically.
 */
class RowState(
    private val maxEntries: Int = MAX_ENTRIES,
) {

    /** Mutable per-key state. pkg/groupKey/when follow the latest snapshot;
     *  the two booleans flip independently. */
    class KeyInfo(
        val key: String,
        var pkg: String?,
        var groupKey: String?,
        var whenMillis: Long,
        var childCollapsed: Boolean = false,
        var lsAllowed: Boolean = false,
    )

    /** Immutable (key, when) of the newest row in a scope. */
    data class Newest(val key: String, val whenMillis: Long)

    // ─── storage ────────────────────────────────────────────────────────────
    private val rows = lruMap<KeyInfo>(64, maxEntries)
    /**
     * Keyed by scopeOf(pkg, groupKey), not by notification key, so all rows in one group share one
     * entry.
     */
    private val newestByScope = lruMap<Newest>(64, maxEntries)
    private val pendingSummaries = lruMap<Boolean>(32, maxEntries)
    private val collapsedGroups = lruMap<Boolean>(32, maxEntries)

    /**
     * Starts true, so beginSession returns false until endSession or a lock edge has closed the
     * session.
     */
    private var sessionOpen = true
    private val openedThisSession = lruMap<Boolean>(32, maxEntries)

    /**
     * Null means no keyguard state has been seen yet, so the first noteKeyguard call always counts
     * as a change.
     */
    private var keyguardState: Boolean? = null

    // ─── row lifecycle ──────────────────────────────────────────────────────
    fun clear() {
        rows.clear()
        newestByScope.clear()
        pendingSummaries.clear()
        collapsedGroups.clear()
        sessionOpen = true
        openedThisSession.clear()
        keyguardState = null
    }

    /**
     * Record a sbn's (pkg, groupKey, when) snapshot. Returns true on a
     * fresh insert. An existing row is updated in place and keeps its
     * childCollapsed / lsAllowed flags.
     */
    fun note(snapshot: RowSnapshot): Boolean {
        // Reading through the access-ordered map marks this key as most recently used, so noting a
        // row also protects it from eviction.
        val existing = rows[snapshot.key]
        if (existing == null) {
            rows[snapshot.key] = KeyInfo(snapshot.key, snapshot.pkg, snapshot.groupKey, snapshot.whenMillis)
            return true
        }
        existing.pkg = snapshot.pkg
        existing.groupKey = snapshot.groupKey
        existing.whenMillis = snapshot.whenMillis
        return false
    }

    /**
     * Creates a placeholder row with null pkg and groupKey and time 0, so flags can be set before
     * note runs. A later note fills in the snapshot and keeps those flags.
     */
    private fun info(key: String): KeyInfo =
        rows.getOrPut(key) { KeyInfo(key, null, null, 0L) }

    // ─── newest-in-scope ────────────────────────────────────────────────────
    fun newest(scope: String): Newest? = newestByScope[scope]

    // ─── lsAllowed ──────────────────────────────────────────────────────────
    fun isLsAllowed(key: String): Boolean = rows[key]?.lsAllowed == true
    /**
     * Even with allowed false, an unknown key gets a placeholder row, and that insert can evict
     * the eldest row.
     */
    fun setLsAllowed(key: String, allowed: Boolean) { info(key).lsAllowed = allowed }

    // ─── childCollapsed ─────────────────────────────────────────────────────
    fun wasChildCollapsed(key: String): Boolean = rows[key]?.childCollapsed == true
    fun markChildCollapsed(key: String) { info(key).childCollapsed = true }
    /**
     * Uses rows[key] instead of info, so clearing never creates a row for an unknown key.
     */
    fun clearChildCollapsed(key: String) { rows[key]?.childCollapsed = false }

    // ─── pending new content ────────────────────────────────────────────────
    fun hasPendingNewContent(summaryKey: String): Boolean = pendingSummaries.containsKey(summaryKey)
    /**
     * The stored value is never read. hasPendingNewContent checks only whether the key is present.
     */
    fun setPendingNewContent(summaryKey: String) { pendingSummaries[summaryKey] = true }
    fun clearPendingNewContent(summaryKey: String) { pendingSummaries.remove(summaryKey) }

    // ─── user-collapsed groups ──────────────────────────────────────────────
    fun isGroupCollapsedByUser(summaryKey: String): Boolean = collapsedGroups.containsKey(summaryKey)
    /**
     * False removes the key instead of storing false, because isGroupCollapsedByUser uses
     * containsKey, and a stored false would still read as collapsed.
     */
    fun setGroupCollapsedByUser(summaryKey: String, collapsed: Boolean) {
        if (collapsed) collapsedGroups[summaryKey] = true else collapsedGroups.remove(summaryKey)
    }
    fun clearGroupCollapsedByUser(summaryKey: String) { collapsedGroups.remove(summaryKey) }

    // ─── session lifecycle ──────────────────────────────────────────────────
    fun isSessionOpen(): Boolean = sessionOpen

    fun startSession() {
        sessionOpen = true
        openedThisSession.clear()
    }

    /**
     * Clearing here as well means keys opened before the lock are treated as unopened in the next
     * session.
     */
    fun endSession() {
        sessionOpen = false
        openedThisSession.clear()
    }

    /** Re-arms only if a session was actually closed; returns whether it did. */
    fun beginSession(): Boolean {
        if (sessionOpen) return false
        startSession()
        return true
    }

    // ─── opened-this-session per-key flags ──────────────────────────────────
    fun wasOpenedThisSession(key: String): Boolean = openedThisSession.containsKey(key)
    fun markOpenedThisSession(key: String) { openedThisSession[key] = true }
    /**
     * Removing the key makes wasOpenedThisSession return false again within the same session.
     */
    fun allowGroupOpenAgain(key: String) { openedThisSession.remove(key) }

    // ─── keyguard tracker ───────────────────────────────────────────────────
    /** Returns true on a lock-state change; locking ends the session,
     *  unlocking starts a new one. */
    fun noteKeyguard(on: Boolean): Boolean {
        // Example: null then true is a change and ends the session. True then true is not a
        // change. True then false is a change and starts a fresh session.
        val changed = keyguardState != on
        keyguardState = on
        if (changed) {
            if (on) endSession() else startSession()
        }
        return changed
    }

    // ─── helpers ────────────────────────────────────────────────────────────
    /**
     * Newest-in-scope read: "is THIS the newest in its group?". The scope
     * key is `<pkg>\u0000<groupKey>` so two apps that happen to share a
     * group string never collide.
     */
    fun isNewest(pkg: String?, groupKey: String?, key: String): Boolean =
        newest(scopeOf(pkg, groupKey))?.key == key

    fun newest(pkg: String?, groupKey: String?): Newest? = newest(scopeOf(pkg, groupKey))
    fun hasNewest(pkg: String?, groupKey: String?): Boolean = newest(pkg, groupKey) != null

    /**
     * Update newest for the scope. The same key refreshes on an equal or
     * later time; a different key only replaces the holder when it is
     * strictly newer.
     */
    fun refreshNewest(pkg: String?, groupKey: String?, key: String, whenMillis: Long) {
        // A null pkg or groupKey maps to the same scope as an empty string.
        val scope = scopeOf(pkg, groupKey)
        val existing = newestByScope[scope]
        if (existing == null) {
            newestByScope[scope] = Newest(key, whenMillis)
        } else if (existing.key == key && whenMillis >= existing.whenMillis) {
            newestByScope[scope] = Newest(key, whenMillis)
        } else if (existing.key != key && whenMillis > existing.whenMillis) {
            newestByScope[scope] = Newest(key, whenMillis)
        }
    }

    companion object {
        /**
         * The limit applies to each map on its own, so every map may hold up to 256 entries.
         */
        const val MAX_ENTRIES = 256

        /** scopeKey for newest-in-scope storage. */
        fun scopeOf(pkg: String?, groupKey: String?): String =
            "${pkg.orEmpty()}\u0000${groupKey.orEmpty()}"

        /** Build an access-ordered LinkedHashMap bounded to [max] entries. */
        private fun <V> lruMap(initialCapacity: Int, max: Int): LinkedHashMap<String, V> =
            object : LinkedHashMap<String, V>(initialCapacity, 0.75f, true) {
                // With accessOrder true, the eldest entry is the one least recently read or
                // written. The map checks this after each insert, so adding a 257th distinct key
                // drops that least recently touched key and keeps the size at max.
                override fun removeEldestEntry(eldest: Map.Entry<String, V>?): Boolean =
                    size > max
            }
    }
}
