/*
 * A new shade row goes through ExpandEngine (and so ExpandPolicy): posted, then updated, it is
 * expanded when shade auto-expand is on, and skipped when it is off or its app is excluded.
 */
package io.github.gartano.autoexpand.hook.notif

import io.github.gartano.autoexpand.hook.notif.core.CoreDecision
import io.github.gartano.autoexpand.hook.notif.core.CoreEvent
import io.github.gartano.autoexpand.hook.notif.core.CoreResult
import io.github.gartano.autoexpand.hook.notif.core.CoreWorld
import io.github.gartano.autoexpand.hook.notif.core.ExpandEngine
import io.github.gartano.autoexpand.hook.notif.core.RowSnapshot
import org.junit.Assert.assertEquals
import org.junit.Test

class ExpandEngineTest {
    private val row = RowSnapshot(key = "0|com.chat|1|null|10001", pkg = "com.chat", groupKey = null, whenMillis = 1_000L)

    private val world = object : CoreWorld {
        override fun snapshot(key: String) = row.takeIf { it.key == key }
        override fun summaryKeyOf(key: String): String? = null
        override fun summaries(): List<RowSnapshot> = emptyList()
        override fun childrenOf(summaryKey: String): List<RowSnapshot> = emptyList()
        override fun wallNow() = 2_000L
        override fun uptimeNow() = 2_000L
    }

    private fun newRow(prefs: PrefsFacts): CoreResult {
        val engine = ExpandEngine(world)
        engine.handle(CoreEvent.Prefs(prefs))
        engine.handle(CoreEvent.Post(row.key))
        return engine.handle(CoreEvent.Update(row.key))
    }

    @Test
    fun newShadeRowExpandsOnlyWhenOnAndNotExcluded() {
        val on = newRow(PrefsFacts(shadeEnabled = true, lockscreenEnabled = false, excludedApps = emptySet()))
        assertEquals(CoreDecision.EXPAND, on.decision)
        assertEquals(listOf("isSystemExpanded" to true), on.writes.map { it.property to it.value })

        val off = newRow(PrefsFacts(shadeEnabled = false, lockscreenEnabled = false, excludedApps = emptySet()))
        assertEquals(CoreDecision.SKIP to "featureoff", off.decision to off.reason)
        val excluded = newRow(PrefsFacts(shadeEnabled = true, lockscreenEnabled = false, excludedApps = setOf("com.chat")))
        assertEquals(CoreDecision.SKIP to "pkgexcluded", excluded.decision to excluded.reason)
        assertEquals(emptyList<Any>(), off.writes + excluded.writes)
    }
}
