/*
 * Drives the guide, report and testing pages from MainActivity's home screen and checks what each
 * one writes to SharedPreferences or posts. Every test ends with backHome, which presses back on
 * the UI thread and then asserts that the home shade card is displayed again.
 */
package io.github.gartano.autoexpand

import android.app.NotificationManager
import android.content.Context
import androidx.compose.ui.test.assertIsDisplayed
import androidx.compose.ui.test.isToggleable
import androidx.compose.ui.test.junit4.createAndroidComposeRule
import androidx.compose.ui.test.onNodeWithTag
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performScrollTo
import androidx.test.ext.junit.runners.AndroidJUnit4
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config

@RunWith(AndroidJUnit4::class)
@Config(qualifiers = "w411dp-h1600dp")
class HelpPagesTest {
    @get:Rule val rule = createAndroidComposeRule<MainActivity>()

    /**
     * Defaults to the app's main prefs file. The report test passes the separate ae_report file
     * instead.
     */
    private fun prefs(name: String = MainActivity.PREFS) =
        rule.activity.getSharedPreferences(name, Context.MODE_PRIVATE)

    private fun backHome() {
        // The back dispatcher is called inside runOnUiThread because it must run on the main
        // thread.
        rule.runOnUiThread { rule.activity.onBackPressedDispatcher.onBackPressed() }
        rule.onNodeWithTag("card_shade").assertIsDisplayed()
    }

    @Test fun guidePageSavesWhatsNewChoiceAndOpensItsCard() {
        rule.onNodeWithTag("card_settings").performClick()
        // onNode fails unless exactly one toggleable node is on screen. Here that node is the
        // don't-show choice, which is saved as whats_new_dont_show.
        rule.onNode(isToggleable()).performClick()
        rule.onNodeWithText("Close").performClick()
        assertTrue(prefs().getBoolean("whats_new_dont_show", false))
        // Once Close is tapped the guide text is absent, so only the guide_card tap below can make
        // it appear.
        rule.onNodeWithText("Actions for taps on the screen edges").assertDoesNotExist()
        rule.onNodeWithTag("guide_card").performClick()
        rule.onNodeWithText("Actions for taps on the screen edges").assertIsDisplayed()
        backHome()
    }

    @Test fun reportPageAsksConsentAndTheAnswerReachesTheController() {
        rule.onNodeWithTag("home_report").performClick()
        rule.onNodeWithTag("report_screen").assertExists()
        // The test clock is moved 6 s forward before consent_yes is tapped.
        rule.mainClock.advanceTimeBy(6_000)
        rule.onNodeWithTag("consent_yes").performClick()
        rule.onNodeWithTag("consent_dialog").assertDoesNotExist()
        // The answer is saved as the text yes under consent in ae_report, not as a boolean.
        assertEquals("yes", prefs("ae_report").getString("consent", null))
        backHome()
    }

    @Test fun testingPageTogglesLoggingAndPostsASample() {
        rule.onNodeWithTag("card_testing").performClick()
        rule.onNodeWithText("Debug logging").performClick()
        assertTrue(prefs().getBoolean("notif_debug_logging", false))
        rule.onNodeWithTag("test_BigText").performScrollTo().performClick()
        val nm = rule.activity.getSystemService(NotificationManager::class.java)
        // The shadow NotificationManager records every posted notification. One tap on the BigText
        // sample gives exactly one, and the page's counter then reads Posted: 1.
        assertEquals(1, shadowOf(nm).allNotifications.size)
        rule.onNodeWithText("Posted: 1").performScrollTo().assertIsDisplayed()
        backHome()
    }
}
