/*
 * Runs the module's notification hooks the way SystemUI would. systemUi() writes the prefs, loads
 * MainHook into the SystemUI package and calls the hooked Application attach. It then returns a
 * SystemUiHost whose calls on rows go through those hooks. Each test posts rows, shows heads-ups
 * or swipes them, and reads shows(row), which is true when the user would see the row expanded.
 * Prefs changed afterwards reach the hooks through the app's broadcast.
 */
package io.github.gartano.autoexpand.hook.notif

import android.app.Application
import android.content.Context
import androidx.test.core.app.ApplicationProvider
import androidx.test.ext.junit.runners.AndroidJUnit4
import com.android.internal.widget.MessagingTextMessage
import com.android.systemui.SystemUiHost
import de.robv.android.xposed.XposedBridge
import de.robv.android.xposed.callbacks.XC_LoadPackage
import io.github.gartano.autoexpand.MainActivity
import io.github.gartano.autoexpand.MainHook
import io.github.gartano.autoexpand.hook.notif.diag.DIAG_PERMISSION
import io.github.gartano.autoexpand.hook.notif.diag.DiagProbe
import io.github.gartano.autoexpand.report.DiagClient
import io.github.gartano.autoexpand.report.DiagParser
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowLooper
import java.util.concurrent.Executors

@RunWith(AndroidJUnit4::class)
class NotifHooksTest {
    private val app = ApplicationProvider.getApplicationContext<Application>()

    /** The host's part: the framework loads the module into SystemUI with these prefs, then SystemUI starts. */
    private fun systemUi(vararg prefs: Pair<String, Any>): SystemUiHost {
        // Clears earlier values first. Booleans and string sets keep their type, and anything else
        // is stored as its string, so "3" and 3 both save as "3". commit() finishes writing before
        // the hooks are loaded.
        app.getSharedPreferences(MainActivity.PREFS, Context.MODE_PRIVATE).edit().clear().apply {
            @Suppress("UNCHECKED_CAST")
            for ((k, v) in prefs) when (v) { is Boolean -> putBoolean(k, v); is Set<*> -> putStringSet(k, v as Set<String>); else -> putString(k, "$v") }
        }.commit()
        // Starts from an empty hook table, so only the hooks from this load run.
        XposedBridge.clearHooks()
        MainHook().handleLoadPackage(XC_LoadPackage.LoadPackageParam().apply {
            packageName = MainHook.SYSTEM_UI
            // The test class loader holds the SystemUI classes that the hooks look up.
            classLoader = javaClass.classLoader
        })
        // The hooked attach on a new Application, given the app context, stands for SystemUI
        // starting; hooks that wait for it take effect here.
        XposedBridge.callHooked(Application(), "attach", app)
        return SystemUiHost(app)
    }

    @Test fun aNewShadeRowExpandsWhenOnAndNotExcluded() {
        // The three cases are the defaults, the shade switch off, and com.chat excluded; only the
        // first may expand the row.
        val settings = listOf<Array<Pair<String, Any>>>(arrayOf(), arrayOf("expand_shade_enabled" to false), arrayOf("excluded_apps" to setOf("com.chat")))
        val expanded = settings.map { prefs ->
            val host = systemUi(*prefs)
            host.shows(host.post("com.chat", "hello")).also { println("${prefs.toList()} -> expanded=$it") }
        }
        assertEquals(listOf(true, false, false), expanded)
    }

    @Test fun aSwitchTurnedOffInTheAppAppliesToTheNextRow() {
        val host = systemUi()
        // The broadcast is delivered when the main looper idles, which happens before the next row
        // is posted.
        MainActivity.broadcastPref(app, "expand_shade_enabled", "false")
        ShadowLooper.idleMainLooper()
        assertEquals(false, host.shows(host.post("com.chat", "hello")))
    }

    @Test fun lockscreenRowsExpandOnlyWithTheirSwitch() {
        assertEquals(true, systemUi("expand_lockscreen_enabled" to true).let { it.shows(it.post("com.chat", "hi", onKeyguard = true)) })
        assertEquals(false, systemUi().let { it.shows(it.post("com.chat", "hi", onKeyguard = true)) })
    }

    @Test fun groupParentsOpenAndChildrenExpand() {
        val host = systemUi("expand_group_parents_enabled" to true, "expand_group_children_enabled" to true)
        // The summary is posted first. Each child is then added to it and the summary updated
        // again, as post() does whenever a parent is given.
        val summary = host.post("com.chat", "2 new", group = "g", summary = true)
        val children = listOf("a", "b").map { host.post("com.chat", it, group = "g", parent = summary) }
        assertEquals(true, summary.isGroupExpanded())
        assertEquals(listOf(true, true), children.map { host.shows(it) })
    }

    @Test fun headsUpExpandsUnlessItsHooksAreOff() {
        assertEquals(true, systemUi("expand_headsup_enabled" to true).let { h -> h.post("com.chat", "hi").also { h.showHeadsUp(it) }.let { h.shows(it) } })
        // The same heads-up, but with its hooks switched off the row must not be shown expanded.
        assertEquals(false, systemUi("expand_headsup_enabled" to true, "disable_headsup_hooks_enabled" to true)
            .let { h -> h.post("com.chat", "hi").also { h.showHeadsUp(it) }.let { h.shows(it) } })
    }

    @Test fun headsUpSwipeTogglesTheRowInsteadOfOpeningIt() {
        val host = systemUi("expand_headsup_enabled" to true, "disable_headsup_popup_enabled" to true)
        val row = host.post("com.chat", "hi").also { host.showHeadsUp(it) }
        // The drag is followed by the click that ends it. The row must end up collapsed, and no
        // activity may be launched.
        host.swipeDown(row)
        assertEquals(false, host.shows(row))
        assertEquals(emptyList<String>(), host.starter.launched)
    }

    @Test fun headsUpMessagesAreClampedToMaxLines() {
        systemUi("expand_headsup_enabled" to true, "headsup_max_lines" to "3")
        val message = MessagingTextMessage(app)
        // The hooked setter asks for 10 lines; the headsup_max_lines pref caps the result at 3.
        XposedBridge.callHooked(message, "setMaxDisplayedLines", 10)
        assertEquals(3, message.maxLines)
    }

    @Test fun theAppsDiagRequestIsAnsweredFromSystemUi() {
        // The probe registers once per process; this test's SystemUI is a new one.
        DiagProbe::class.java.getDeclaredField("receiver").apply { isAccessible = true }.set(null, null)
        shadowOf(app).grantPermissions(DIAG_PERMISSION)
        // One posted row gives the probe an onNotificationUpdated decision to report.
        systemUi().post("com.chat", "hello")
        // The request blocks on another thread while this thread idles the main looper, where the
        // reply broadcast is handled. The loop ends when the request returns.
        val reply = Executors.newSingleThreadExecutor().submit<String?> { DiagClient.request(app, 5000).text }
        while (!reply.isDone) ShadowLooper.idleMainLooper()
        val snapshot = DiagParser.parse(reply.get()!!).snapshot!!
        assertEquals(true, snapshot.runtime.engineInstalled)
        assertEquals(true, snapshot.decisions.any { it.label == "onNotificationUpdated" })
    }
}
