/*
 * Two test classes. The first drives the notifications and system pages from MainActivity and
 * checks the saved prefs, the reboot note, the app-list launch and the On health labels. The
 * second starts AppListActivity alone with two fake installed packages and checks loading, search
 * filtering and the exclusion toggle.
 */
package io.github.gartano.autoexpand

import android.content.Context
import android.content.pm.ApplicationInfo
import android.content.pm.PackageInfo
import androidx.compose.ui.test.assertIsDisplayed
import androidx.compose.ui.test.hasSetTextAction
import androidx.compose.ui.test.junit4.createAndroidComposeRule
import androidx.compose.ui.test.junit4.createEmptyComposeRule
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onFirst
import androidx.compose.ui.test.onNodeWithTag
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performScrollTo
import androidx.compose.ui.test.performTextReplacement
import androidx.test.core.app.ActivityScenario
import androidx.test.core.app.ApplicationProvider
import androidx.test.ext.junit.runners.AndroidJUnit4
import org.junit.Assert.assertEquals
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config

@RunWith(AndroidJUnit4::class)
@Config(qualifiers = "w411dp-h1600dp")
class NotificationsSystemPagesTest {
    @get:Rule val rule = createAndroidComposeRule<MainActivity>()

    private fun prefs() = rule.activity.getSharedPreferences(MainActivity.PREFS, Context.MODE_PRIVATE)

    /**
     * Back is pressed on the UI thread, where the dispatcher has to be called.
     */
    private fun back() = rule.runOnUiThread { rule.activity.onBackPressedDispatcher.onBackPressed() }

    @Test fun notificationsPageSavesSwitchAndMaxLinesAndOpensAppList() {
        rule.onNodeWithTag("card_shade").performClick()
        // The shade switch starts on, since the read below uses a default of true. One tap saves
        // false.
        rule.onNodeWithText("Expand in notification shade").performClick()
        // Replacing the field text with 1a2 saves 12, so the letter is dropped.
        rule.onNode(hasSetTextAction()).performTextReplacement("1a2")
        rule.onNodeWithText("Reboot the device to apply this change").assertIsDisplayed()
        // The Excluded apps row starts AppListActivity. The shadow only records that intent, so
        // the test is still on this page.
        rule.onNodeWithText("Excluded apps").performScrollTo().performClick()
        assertEquals(false, prefs().getBoolean("expand_shade_enabled", true))
        assertEquals("12", prefs().getString("headsup_max_lines", null))
        assertEquals(AppListActivity::class.java.name,
            shadowOf(rule.activity).nextStartedActivity.component?.className)
        back()
        rule.onNodeWithTag("card_shade").assertIsDisplayed()
    }

    @Test fun systemPageSavesSwitchesAndShowsThemInHealth() {
        rule.onNodeWithTag("card_system").performClick()
        // onFirst is used because the label appears more than once on this page, and the first
        // match is the one tapped.
        rule.onAllNodesWithText("Keep screen on").onFirst().performClick()
        rule.onAllNodesWithText("Launch with Enter").onFirst().performClick()
        assertEquals(true, prefs().getBoolean("keep_screen_on_enabled", false))
        assertEquals(true, prefs().getBoolean("global_search_enter_launch_enabled", false))
        // After both switches are turned on, exactly two nodes read On.
        assertEquals(2, rule.onAllNodesWithText("On").fetchSemanticsNodes().size)
        back()
        rule.onNodeWithTag("card_system").assertIsDisplayed()
    }
}

@RunWith(AndroidJUnit4::class)
@Config(qualifiers = "w411dp-h1600dp")
class AppListActivityTest {
    /**
     * An empty rule is used because ActivityScenario launches the activity, not the rule.
     */
    @get:Rule val rule = createEmptyComposeRule()

    @Test fun listLoadsSearchFiltersAndRowTogglesExclusion() {
        val context = ApplicationProvider.getApplicationContext<Context>()
        for ((pkg, label) in listOf("com.example.notes" to "Notes", "com.example.maps" to "Maps")) {
            // Each fake package gets its label through nonLocalizedLabel, which is the text the
            // list shows.
            shadowOf(context.packageManager).installPackage(PackageInfo().apply {
                packageName = pkg
                applicationInfo = ApplicationInfo().apply { packageName = pkg; nonLocalizedLabel = label }
            })
        }
        ActivityScenario.launch(AppListActivity::class.java)
        // The list loads asynchronously, so the test waits up to 5 s for Notes to appear.
        rule.waitUntil(5000) { rule.onAllNodesWithText("Notes").fetchSemanticsNodes().isNotEmpty() }
        // The query MAP still finds Maps, so the search ignores case. Notes is filtered out.
        rule.onNode(hasSetTextAction()).performTextReplacement("MAP")
        rule.onNodeWithText("Notes").assertDoesNotExist()
        // An empty query shows every app again.
        rule.onNode(hasSetTextAction()).performTextReplacement("")
        rule.onNodeWithText("Notes").assertIsDisplayed()
        rule.onNodeWithText("Maps").performClick()
        val prefs = context.getSharedPreferences(MainActivity.PREFS, Context.MODE_PRIVATE)
        // One tap adds the package to the excluded_apps set.
        assertEquals(setOf("com.example.maps"), prefs.getStringSet("excluded_apps", null))
        rule.onNodeWithText("Maps").performClick()
        // A second tap removes it and leaves an empty set, not a missing key.
        assertEquals(emptySet<String>(), prefs.getStringSet("excluded_apps", null))
    }
}
