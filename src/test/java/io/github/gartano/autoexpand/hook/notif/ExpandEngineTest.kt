/*
 * ExpandEngine's rules below the hooks (NotifHooksTest drives the jobs through SystemUI): only the
 * newest row of an app expands, a stale grouped heads-up gives way to its fresh sibling or is
 * vetoed, and a group the user collapsed stays closed until new content arrives.
 */
package io.github.gartano.autoexpand.hook.notif

import io.github.gartano.autoexpand.hook.notif.core.CoreDecision
import io.github.gartano.autoexpand.hook.notif.core.CoreEvent
import io.github.gartano.autoexpand.hook.notif.core.CoreWorld
import io.github.gartano.autoexpand.hook.notif.core.ExpandEngine
import io.github.gartano.autoexpand.hook.notif.core.RowSnapshot
import org.junit.Assert.assertEquals
import org.junit.Test

class ExpandEngineTest {
    /**
     * One fixed clock serves as both wall time and uptime, so every row's age is exact: now -
     * 5_000 is 5 s old.
     */
    private val now = 200_000L
    /**
     * A single group key shared by the grouped rows below.
     */
    private val group = "0|com.chat|g:chat"

    /**
     * Builds an engine over a world that knows only the given rows. Lookups come from a map by
     * key, and no row has a summary or children. Posts are fed in argument order, so the engine
     * has seen every row before the event under test.
     */
    private fun engine(vararg rows: RowSnapshot, prefs: PrefsFacts = PrefsFacts(true, false, emptySet())): ExpandEngine {
        val byKey = rows.associateBy { it.key }
        val engine = ExpandEngine(object : CoreWorld {
            override fun snapshot(key: String) = byKey[key]
            override fun summaryKeyOf(key: String): String? = null
            override fun summaries() = rows.filter { it.isSummaryWithChildren }
            override fun childrenOf(summaryKey: String): List<RowSnapshot> = emptyList()
            override fun wallNow() = now
            override fun uptimeNow() = now
        }, prefs)
        rows.forEach { engine.handle(CoreEvent.Post(it.key)) }
        return engine
    }

    /**
     * Both rows come from the same package, posted 5 s and 1 s ago. An update to the older row is
     * deferred with reason "not-newest", while the newer one expands.
     */
    @Test fun onlyTheNewestRowOfAnAppExpands() {
        val older = RowSnapshot("a", "com.chat", null, now - 5_000)
        val newer = RowSnapshot("b", "com.chat", null, now - 1_000)
        val engine = engine(older, newer)
        assertEquals(CoreDecision.DEFER to "not-newest", engine.handle(CoreEvent.Update("a")).let { it.decision to it.reason })
        assertEquals(CoreDecision.EXPAND, engine.handle(CoreEvent.Update("b")).decision)
    }

    /**
     * Both rows share the group, and the stale one is 120 s old. Offered as a heads-up, it is
     * replaced by writing the fresh row's key as replaceEntry; with no sibling in the world it is
     * vetoed instead.
     */
    @Test fun aStaleGroupedHeadsUpGivesWayToItsFreshSiblingOrIsVetoed() {
        val stale = RowSnapshot("old", "com.chat", group, now - 120_000, pkgHasLiveSummary = true)
        val fresh = RowSnapshot("new", "com.chat", group, now - 1_000, pkgHasLiveSummary = true)
        val replaced = engine(stale, fresh).handle(CoreEvent.HudOffer("old"))
        assertEquals(CoreDecision.REPLACE, replaced.decision)
        assertEquals(listOf("replaceEntry" to "new"), replaced.writes.map { it.property to it.value })
        assertEquals(CoreDecision.VETO, engine(stale).handle(CoreEvent.HudOffer("old")).decision)
    }

    /**
     * With group parents on, a collapse by the user is remembered. A new shade session writes
     * nothing that would reopen the group, and the next update to the summary expands it again.
     */
    @Test fun aGroupTheUserCollapsedStaysClosedUntilNewContent() {
        val summary = RowSnapshot("s", "com.chat", group, now, isGroupSummary = true, isSummaryWithChildren = true)
        val engine = engine(summary, prefs = PrefsFacts(true, false, emptySet(), groupParentsEnabled = true))
        assertEquals(CoreDecision.GROUP_MEMORY, engine.handle(CoreEvent.UserGroupToggle("s", false)).decision)
        assertEquals(emptyList<Any>(), engine.handle(CoreEvent.SessionStart("shade-open")).writes)
        val reopened = engine.handle(CoreEvent.Update("s"))
        assertEquals(CoreDecision.EXPAND_GROUP, reopened.decision)
        assertEquals(listOf("groupExpanded" to true), reopened.writes.map { it.property to it.value })
    }
}
