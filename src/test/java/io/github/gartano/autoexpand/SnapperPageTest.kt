/*
 * Drives the Snapper page: enabling it, choosing the method, side and tap options, setting the
 * history limit and the clipboard switch, then checking every saved pref. Screenshot history only
 * records an intent, so the test then adds a row to SnapHistoryDb and renders SnapHistoryScreen in
 * the same activity to see that row listed.
 */
package io.github.gartano.autoexpand

import android.content.Context
import androidx.activity.compose.setContent
import androidx.compose.ui.test.junit4.createAndroidComposeRule
import androidx.compose.ui.test.onNodeWithTag
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performScrollTo
import androidx.compose.ui.test.performTextInput
import androidx.compose.ui.test.assertIsDisplayed
import androidx.compose.ui.test.hasSetTextAction
import androidx.test.ext.junit.runners.AndroidJUnit4
import org.junit.Assert.assertEquals
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config

@RunWith(AndroidJUnit4::class)
@Config(qualifiers = "w411dp-h1600dp")
class SnapperPageTest {
    @get:Rule val rule = createAndroidComposeRule<MainActivity>()

    @Test fun controlsAreSavedAndHistoryListsAShot() {
        rule.onNodeWithTag("card_snapper").performClick()
        rule.onNodeWithText("Enable Snapper").performClick()
        // Turning Snapper on starts SnapperService right away, and the shadow activity records
        // that start.
        assertEquals(SnapperService::class.java.name, shadowOf(rule.activity).nextStartedService.component?.className)
        // Each choice is saved as the same text it shows, for example intent and left.
        rule.onNodeWithText("intent").performClick()
        rule.onNodeWithText("left").performClick()
        rule.onNodeWithText("Double tap").performClick()
        // The history limit is typed as 5 and saved as the string 5.
        rule.onNode(hasSetTextAction()).performTextInput("5")
        rule.onNodeWithText("Copy screenshots to clipboard").performScrollTo().performClick()

        val prefs = rule.activity.getSharedPreferences(MainActivity.PREFS, Context.MODE_PRIVATE)
        assertEquals(true, prefs.getBoolean("snapper_enabled", false))
        assertEquals("intent", prefs.getString("snapper_method", null))
        assertEquals("left", prefs.getString("snapper_button_side", null))
        assertEquals(true, prefs.getBoolean("snapper_double_tap", false))
        assertEquals("5", prefs.getString("snapper_history_limit", null))
        assertEquals(true, prefs.getBoolean("shot_to_clipboard_enabled", false))

        // The tap only records an intent for SnapHistoryActivity and does not start it, so the
        // history screen is checked below in MainActivity instead.
        rule.onNodeWithText("Screenshot history").performScrollTo().performClick()
        val started = shadowOf(rule.activity).nextStartedActivity
        assertEquals(SnapHistoryActivity::class.java.name, started.component?.className)
        // A shot is added straight to the history database with the label hello shot.
        SnapHistoryDb(rule.activity).insert(byteArrayOf(1, 2, 3), "hello shot", 5)
        // The history screen replaces the activity's content, and its label must then be
        // displayed.
        rule.activity.setContent { SnapHistoryScreen(onBack = {}) }
        rule.onNodeWithText("hello shot").assertIsDisplayed()
    }
}
