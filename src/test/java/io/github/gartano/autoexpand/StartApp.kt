/*
 * The start without a device: `mvn -B test -Dtest=StartApp [-Dpage=keyboard]`. Starts the real
 * MainActivity under Robolectric, taps the named page's home row as a user does, prints every text
 * on the screen on one line and saves the window as target/start/<page>.png. Not a test: surefire
 * runs it only when named.
 */
package io.github.gartano.autoexpand

import android.graphics.Bitmap
import android.graphics.Canvas
import androidx.compose.ui.semantics.SemanticsNode
import androidx.compose.ui.semantics.SemanticsProperties
import androidx.compose.ui.semantics.getOrNull
import androidx.compose.ui.test.junit4.createAndroidComposeRule
import androidx.compose.ui.test.onNodeWithTag
import androidx.compose.ui.test.isRoot
import androidx.compose.ui.test.performClick
import androidx.test.ext.junit.runners.AndroidJUnit4
import java.io.File
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.annotation.Config
import org.robolectric.annotation.GraphicsMode
import org.robolectric.shadows.ShadowDialog

@RunWith(AndroidJUnit4::class)
@Config(qualifiers = "w411dp-h1600dp")
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class StartApp {
    @get:Rule val rule = createAndroidComposeRule<MainActivity>()

    private val rows = mapOf(
        Routes.SHADE to "card_shade", Routes.SNAPPER to "card_snapper", Routes.SHAKE to "card_shake",
        Routes.KB to "card_kb", Routes.SYSTEM to "card_system", Routes.SETTINGS to "card_settings",
        "report" to "home_report", "testing" to "card_testing",
    )

    private fun texts(node: SemanticsNode): List<String> =
        node.config.getOrNull(SemanticsProperties.Text).orEmpty().map { it.text } +
            listOfNotNull(node.config.getOrNull(SemanticsProperties.EditableText)?.text) +
            node.children.flatMap(::texts)

    @Test fun start() {
        val page = System.getProperty("page")?.takeIf { it.isNotEmpty() }
        if (page != null) rule.onNodeWithTag(rows.getValue(page)).performClick()
        rule.waitForIdle()
        val name = page ?: "home"
        val roots = rule.onAllNodes(isRoot(), useUnmergedTree = true).fetchSemanticsNodes()
        println("$name: " + roots.flatMap(::texts).joinToString(" | "))
        val file = File("target/start/$name.png").apply { parentFile.mkdirs() }
        rule.runOnUiThread {
            val view = rule.activity.window.decorView
            val bitmap = Bitmap.createBitmap(view.width, view.height, Bitmap.Config.ARGB_8888)
            val canvas = Canvas(bitmap)
            view.draw(canvas)
            // A dialog (the report page's consent) is a window of its own, centred as on a device.
            ShadowDialog.getLatestDialog()?.takeIf { it.isShowing }?.window?.decorView?.let { dialog ->
                canvas.translate((view.width - dialog.width) / 2f, (view.height - dialog.height) / 2f)
                dialog.draw(canvas)
            }
            file.outputStream().use { bitmap.compress(Bitmap.CompressFormat.PNG, 100, it) }
        }
        println("saved ${file.absolutePath}")
    }
}
