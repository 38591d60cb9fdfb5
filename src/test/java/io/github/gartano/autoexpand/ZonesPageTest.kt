/*
 * Walks the zones page as a user does. It opens the page from the home card, switches zones on,
 * sets the first slider to 30 in the size preview and saves. It then picks "Open app" for the
 * first single-tap row and chooses the installed app from the list. The prefs read at the end show
 * that each of these steps was persisted.
 */
package io.github.gartano.autoexpand

import android.content.Context
import android.content.pm.ApplicationInfo
import android.content.pm.PackageInfo
import androidx.compose.ui.semantics.SemanticsActions
import androidx.compose.ui.test.junit4.createAndroidComposeRule
import androidx.compose.ui.test.onAllNodesWithTag
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onNodeWithTag
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performScrollTo
import androidx.compose.ui.test.performSemanticsAction
import androidx.compose.ui.test.onFirst
import androidx.compose.ui.test.SemanticsMatcher
import androidx.compose.ui.semantics.SemanticsProperties
import androidx.test.ext.junit.runners.AndroidJUnit4
import org.junit.Assert.assertEquals
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config

@RunWith(AndroidJUnit4::class)
@Config(qualifiers = "w411dp-h1600dp")
class ZonesPageTest {
    @get:Rule val rule = createAndroidComposeRule<MainActivity>()

    @Test fun switchSliderAndOpenAppRowAreSaved() {
        // The label "Notes" is what the app list shows and what the test later clicks.
        shadowOf(rule.activity.packageManager).installPackage(PackageInfo().apply {
            packageName = "com.example.notes"
            applicationInfo = ApplicationInfo().apply { packageName = "com.example.notes"; nonLocalizedLabel = "Notes" }
        })
        rule.onNodeWithTag("card_shake").performClick()
        rule.onNodeWithText("Enable tap zones").performClick()
        rule.onNodeWithText("Preview zone sizes").performClick()
        // SetProgress on the first node with range info moves that slider to 30, which is saved as
        // zones_left_pct.
        rule.onAllNodes(SemanticsMatcher.keyIsDefined(SemanticsProperties.ProgressBarRangeInfo)).onFirst()
            .performSemanticsAction(SemanticsActions.SetProgress) { it(30f) }
        rule.onNodeWithText("Save sizes").performClick()
        // performScrollTo brings the row on screen before the click; the first such row is saved
        // under the left zone's keys.
        rule.onAllNodesWithTag("zone_row_Single tap").onFirst().performScrollTo().performClick()
        rule.onNodeWithText("Open app").performClick()
        // The app list fills in later, so the test waits up to 5000 ms for the label to appear.
        rule.waitUntil(5000) { rule.onAllNodesWithText("Notes").fetchSemanticsNodes().isNotEmpty() }
        rule.onNodeWithText("Notes").performClick()

        val prefs = rule.activity.getSharedPreferences(MainActivity.PREFS, Context.MODE_PRIVATE)
        assertEquals(true, prefs.getBoolean("zones_enabled", false))
        assertEquals(30, prefs.getInt("zones_left_pct", 0))
        assertEquals("open_app", prefs.getString("zone_left_single_tap_action", null))
        assertEquals("com.example.notes", prefs.getString("zone_left_app_pkg", null))
    }
}
