/*
 * Checks home navigation, the support amount dialog and the fallback of the external links to web
 * addresses, all from MainActivity. Started intents are read from the shadow application.
 */
package io.github.gartano.autoexpand

import android.content.ComponentName
import android.content.Intent
import android.content.IntentFilter
import androidx.compose.ui.test.assertIsDisplayed
import androidx.compose.ui.test.junit4.createAndroidComposeRule
import androidx.compose.ui.test.onNodeWithTag
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.test.ext.junit.runners.AndroidJUnit4
import org.junit.Assert.assertEquals
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config

@RunWith(AndroidJUnit4::class)
@Config(qualifiers = "w411dp-h1600dp")
class MainActivityTest {
    @get:Rule val rule = createAndroidComposeRule<MainActivity>()

    /**
     * nextStartedActivity removes the next recorded intent from the queue, so each call uses up
     * one started activity. The result is that intent's data as text, or null.
     */
    private fun lastStartedUrl() = shadowOf(rule.activity.application).nextStartedActivity?.data?.toString()

    @Test fun homeRowOpensItsPageAndBackReturnsHome() {
        rule.onNodeWithTag("card_shade").assertIsDisplayed()
        rule.onNodeWithTag("card_system").performClick()
        rule.onNodeWithTag("card_shade").assertDoesNotExist()
        rule.runOnUiThread { rule.activity.onBackPressedDispatcher.onBackPressed() }
        rule.onNodeWithTag("card_shade").assertIsDisplayed()
    }

    @Test fun supportDialogClosesAndOpensTheChosenAmount() {
        rule.onNodeWithTag("card_support").performClick()
        // The dollar sign is escaped so that Kotlin does not treat it as a template.
        rule.onNodeWithText("\$10").performClick()
        // Choosing an amount closes the dialog.
        rule.onNodeWithText("\$10").assertDoesNotExist()
        // The chosen amount ends up as the last path segment of the opened link.
        assertEquals("https://paypal.me/exampleuser/10", lastStartedUrl())
    }

    @Test fun telegramFallsBackToTheWebLinkWithoutTheApp() {
        val app = shadowOf(rule.activity.application)
        // checkActivities(true) makes startActivity throw for intents that no activity resolves.
        // The app intent for the chat card therefore fails, and the web link is opened instead.
        app.checkActivities(true)
        val web = ComponentName("browser", "Browser")
        shadowOf(rule.activity.packageManager).apply {
            addActivityIfNotPresent(web)
            addIntentFilterForActivity(web, IntentFilter(Intent.ACTION_VIEW).apply {
                addCategory(Intent.CATEGORY_DEFAULT); addDataScheme("https")
            })
        }
        rule.onNodeWithTag("card_telegram").performClick()
        assertEquals("https://t.me/example_channel", lastStartedUrl())
        // The project card is expected to open its web link through the same path.
        rule.onNodeWithTag("card_github").performClick()
        assertEquals("https://github.com/example-dev/example-app", lastStartedUrl())
    }
}
