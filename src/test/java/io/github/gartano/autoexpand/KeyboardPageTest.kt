/*
 * Drives the keyboard settings page through a switch, the first stepper, the clipboard switch and
 * a number field, then checks the saved prefs. After a back press, the activity is recreated, and
 * the page must show the height label it reads back from the saved text.
 */
package io.github.gartano.autoexpand

import android.content.Context
import androidx.compose.ui.test.assertIsDisplayed
import androidx.compose.ui.test.junit4.createAndroidComposeRule
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onFirst
import androidx.compose.ui.test.onNodeWithTag
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performScrollTo
import androidx.compose.ui.test.performTextInput
import androidx.compose.ui.test.hasSetTextAction
import androidx.test.ext.junit.runners.AndroidJUnit4
import org.junit.Assert.assertEquals
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.annotation.Config

@RunWith(AndroidJUnit4::class)
@Config(qualifiers = "w411dp-h1600dp")
class KeyboardPageTest {
    @get:Rule val rule = createAndroidComposeRule<MainActivity>()

    @Test fun switchStepperAndFieldAreSavedAndReadBackOnRestart() {
        rule.onNodeWithTag("card_kb").performClick()
        rule.onNodeWithText("Enable keyboard enhancer").performClick()
        // The first plus button raises the toolbar height by one step. The test expects the saved
        // value 1.0717734, which the label shows as 1.07x.
        rule.onAllNodesWithText("+").onFirst().performClick()
        rule.onNodeWithText("Clipboard manager").performScrollTo().performClick()
        // Typing 2a5 saves 25, so the letter is not kept.
        rule.onNode(hasSetTextAction()).performScrollTo().performTextInput("2a5")

        val prefs = rule.activity.getSharedPreferences(MainActivity.PREFS, Context.MODE_PRIVATE)
        // All four values are checked after the input and before leaving, so each was saved while
        // the page was still open.
        assertEquals(true, prefs.getBoolean("keyboard_enhancer_enabled", false))
        assertEquals(true, prefs.getBoolean("btn_clipboard_enabled", false))
        assertEquals("1.0717734", prefs.getString("toolbar_height_multiplier", null))
        assertEquals("25", prefs.getString("clipboard_max_entries", null))
        // Goes back home on the UI thread and confirms that the home card is shown before the
        // activity is recreated.
        rule.runOnUiThread { rule.activity.onBackPressedDispatcher.onBackPressed() }
        rule.onNodeWithTag("card_kb").assertIsDisplayed()
        // The multiplier is saved as text; a new activity reads it back from that text.
        rule.activityRule.scenario.recreate()
        // After recreation the page is opened again, and the label must come from the stored
        // multiplier text.
        rule.onNodeWithTag("card_kb").performClick()
        rule.onNodeWithText("Toolbar height: 1.07x").assertIsDisplayed()
    }
}
