/*
 * Checks what the notifications page shows about diagnostics when no live answer comes in, once
 * with a dump already stored and once with nothing stored. openNotifications taps the shade card,
 * then finds the SettingsScreenContent instance inside MainActivity's composition by reflection
 * and polls its state until the caller's condition holds. The stored dump is written before the
 * page is opened, so it is already there when the page is first read.
 */
package io.github.gartano.autoexpand

import android.content.Context
import android.view.ViewGroup
import androidx.compose.runtime.tooling.CompositionData
import androidx.compose.runtime.tooling.CompositionGroup
import androidx.compose.ui.platform.AbstractComposeView
import androidx.compose.ui.test.junit4.createAndroidComposeRule
import androidx.compose.ui.test.onNodeWithTag
import androidx.compose.ui.test.performClick
import androidx.test.ext.junit.runners.AndroidJUnit4
import io.github.gartano.autoexpand.report.DiagClient
import org.junit.Assert.assertEquals
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.annotation.Config

@RunWith(AndroidJUnit4::class)
@Config(qualifiers = "w411dp-h1600dp")
class DiagFeedTest {
    @get:Rule val rule = createAndroidComposeRule<MainActivity>()

    // The page shows no diagnostics yet, so its states are read from MainActivity's composition.
    private fun openNotifications(done: (SettingsScreenContent) -> Boolean): SettingsScreenContent {
        // Opening the page first is what puts a SettingsScreenContent into the composition that
        // the search below walks.
        rule.onNodeWithTag("card_shade").performClick()
        // The content view's first child is the AbstractComposeView. Its private composition field
        // holds a wrapper, and that wrapper's getOriginal returns the composition that owns the
        // slot table. All lookups go by member name, so if one is renamed, getDeclaredField or
        // getMethod throws and the test stops here.
        val view = rule.activity.findViewById<ViewGroup>(android.R.id.content)!!.getChildAt(0)
        val field = AbstractComposeView::class.java.getDeclaredField("composition").apply { isAccessible = true }
        val wrapped = field.get(view)!!
        val original = wrapped.javaClass.getMethod("getOriginal").apply { isAccessible = true }.invoke(wrapped)!!
        val table = original.javaClass.getDeclaredField("slotTable").apply { isAccessible = true }.get(original)
        // Depth-first search: each group's own data is checked before its child groups, and the
        // first match is returned.
        fun find(groups: Iterable<CompositionGroup>): SettingsScreenContent? = groups.firstNotNullOfOrNull {
            it.data.filterIsInstance<SettingsScreenContent>().firstOrNull() ?: find(it.compositionGroups)
        }
        // The !! fails the test if no group in the table holds a SettingsScreenContent.
        val page = find((table as CompositionData).compositionGroups)!!
        // waitUntil throws once 5000 ms pass without done returning true, so the callers' asserts
        // never run on a page that is still loading.
        rule.waitUntil(5000) { done(page) }
        return page
    }

    /**
     * save is private, so it is invoked by reflection with the DiagClient object as receiver. The
     * line generated=42 is read back below as generatedAtMs 42.
     */
    @Test fun withoutALiveAnswerTheStoredDumpIsShownStale() {
        // A dump stored by an earlier request, through DiagClient's own save.
        DiagClient::class.java.getDeclaredMethod("save", Context::class.java, String::class.java)
            .apply { isAccessible = true }.invoke(DiagClient, rule.activity, "schema=ae-diag/2\ngenerated=42\nend")
        val page = openNotifications { it.diagSnapshot.value != null }
        assertEquals(42L, page.diagSnapshot.value!!.generatedAtMs)
        // The failed live request's text becomes the stale reason, and diagUnavailable stays empty
        // because a stored snapshot exists.
        assertEquals("timeout-2000ms", page.diagStale.value)
        assertEquals("", page.diagUnavailable.value)
    }

    /**
     * With nothing stored, the wait is on diagUnavailable turning non-empty. It then holds the
     * same failure text, and no snapshot is set.
     */
    @Test fun withNeitherThePageHoldsTheLiveError() {
        val page = openNotifications { it.diagUnavailable.value.isNotEmpty() }
        assertEquals("timeout-2000ms", page.diagUnavailable.value)
        assertEquals(null, page.diagSnapshot.value)
    }
}
