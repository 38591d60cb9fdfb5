/*
 * Runs KeyboardHook against a real EditText inside an activity. start builds the activity with one
 * field, a TestKeyboard whose input connection writes into that field, the given prefs, and a
 * fresh hook. It then calls setInputView so the hook adds its toolbar, and keeps the keyboard
 * window's decor view as input, where key() finds toolbar buttons by tag. Clipboard tests read the
 * popup's rows, and each row is tagged with its ClipboardDatabase.Entry.
 */
package io.github.gartano.autoexpand

import android.app.Activity
import android.content.ClipData
import android.content.ClipboardManager
import android.content.Context
import android.graphics.Bitmap
import android.hardware.Sensor
import android.hardware.SensorManager
import android.inputmethodservice.InputMethodService
import android.os.SystemClock
import android.os.Vibrator
import android.view.MotionEvent
import android.view.View
import android.view.inputmethod.EditorInfo
import android.view.inputmethod.InputConnection
import android.widget.EditText
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.test.ext.junit.runners.AndroidJUnit4
import de.robv.android.xposed.XposedBridge
import de.robv.android.xposed.XposedHelpers
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowLooper
import org.robolectric.shadows.ShadowSensor
import org.robolectric.shadows.SensorEventBuilder

/** A keyboard as the hook finds one: its input connection goes to the test's EditText. */
class TestKeyboard : InputMethodService() {
    /**
     * Set by start before the hook runs. While it is null, the keyboard has no connection.
     */
    var ic: InputConnection? = null
    /**
     * Returning ic sends every edit the hook makes through the keyboard straight into the test's
     * EditText.
     */
    override fun getCurrentInputConnection(): InputConnection? = ic
}

@RunWith(AndroidJUnit4::class)
class KeyboardHookTest {
    lateinit var activity: Activity
    lateinit var field: EditText
    lateinit var hook: KeyboardHook
    lateinit var input: View

    /** Starts a keyboard with the hook on the given keyboard-page prefs and an empty field. */
    private fun start(vararg prefs: Pair<String, Any>) {
        activity = Robolectric.buildActivity(Activity::class.java).setup().get()
        field = EditText(activity)
        val root = LinearLayout(activity).apply { orientation = LinearLayout.VERTICAL; addView(field) }
        activity.setContentView(root)
        val ime = Robolectric.buildService(TestKeyboard::class.java).create().get()
        ime.ic = field.onCreateInputConnection(EditorInfo())
        val sp = activity.getSharedPreferences(MainActivity.PREFS, Context.MODE_PRIVATE)
        sp.edit().apply {
            // Booleans are stored as booleans and every other value as a string, so numbers such
            // as 60 or 2 arrive as text, the same way the keyboard page saves them.
            for ((k, v) in prefs) if (v is Boolean) putBoolean(k, v) else putString(k, v.toString())
        }.commit()
        // As MainHook does for the keyboard's package; the keyboard then sets its input view.
        XposedBridge.clearHooks()
        // Hooks left from earlier tests were cleared just above, so only this hook's callbacks run
        // when setInputView is called.
        hook = KeyboardHook.createDefault()
        hook.hookInputService(sp)
        // callMethod goes through the hooked setInputView, which is where the toolbar gets
        // attached.
        XposedHelpers.callMethod(ime, "setInputView", View(activity))
        // The toolbar lives in the keyboard window's decor view, not in the activity, so all key()
        // lookups search from here.
        input = ime.window.window!!.decorView
    }

    private fun key(tag: String) = input.findViewWithTag<TextView>(tag)
    private fun copy(text: String) =
        activity.getSystemService(ClipboardManager::class.java)!!.setPrimaryClip(ClipData.newPlainText("t", text))
    /**
     * Child 2 of the popup root is a ScrollView, and its only child is the LinearLayout with one
     * row per entry. The getter reads again on every use, so it sees the list after it is rebuilt.
     */
    private val list get() = (hook.popup.contentView as LinearLayout).let { root ->
        ((root.getChildAt(2) as android.widget.ScrollView).getChildAt(0) as LinearLayout) }
    private fun rows() = (0 until list.childCount).map { list.getChildAt(it) as LinearLayout }
    /**
     * Renders each row's entry as text: images become [image], and pinned entries get a suffix,
     * for example first (pinned).
     */
    private fun listText() = rows().map { r ->
        val e = r.tag as ClipboardDatabase.Entry
        (if (e.isImage) "[image]" else e.text) + if (e.pinned) " (pinned)" else "" }
    private fun popupLabel(text: String) = (hook.popup.contentView as View).findViewsWithText(text)

    /**
     * findViewsWithText matches any text that contains the search string, ignoring case, so only
     * an exact match is returned. first throws if there is none.
     */
    private fun View.findViewsWithText(text: String): TextView {
        val out = ArrayList<View>()
        findViewsWithText(out, text, View.FIND_VIEWS_WITH_TEXT)
        return out.first { (it as TextView).text.toString() == text } as TextView
    }

    @Test fun toolbarButtonsPasteSelectMoveAndInsertShortcutsWithHaptics() {
        start("btn_paste_enabled" to true, "btn_selectall_enabled" to true, "btn_cursor_enabled" to true,
            "btn_shortcut_enabled" to true, "shortcut_text_1" to "hi", "vibration_strength" to "60")
        copy("abc")
        key("paste").performClick()
        assertEquals("abc", field.text.toString())
        // Two left presses move the cursor from 3 to 1, so the shortcut text hi goes between a and
        // bc, giving ahibc.
        key("left").performClick(); key("left").performClick()
        key("shortcut_text_1").performClick()
        assertEquals("ahibc", field.text.toString())
        key("selectall").performClick()
        // Select all covers all 5 characters of ahibc.
        assertEquals(0 to 5, field.selectionStart to field.selectionEnd)
        // The shadow keeps the duration of the last vibration. A vibration_strength of 60 is
        // expected to give 31 ms.
        assertEquals(31L, shadowOf(activity.getSystemService(Vibrator::class.java)).milliseconds)
    }

    @Test fun trackpadDragMovesTheCursor() {
        start("btn_trackpad_enabled" to true)
        field.setText("hello"); field.setSelection(5)
        val pad = key("trackpad")
        // Converts 12 dp to pixels. Dragging left by three such steps should move the cursor three
        // characters, from 5 to 2.
        val step = 12 * activity.resources.displayMetrics.density
        val t = SystemClock.uptimeMillis()
        // DOWN and MOVE share one y value and differ only in x, so the drag is purely horizontal.
        pad.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 100f, 5f, 0))
        pad.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_MOVE, 100f - 3 * step, 5f, 0))
        assertEquals(2, field.selectionStart)
    }

    /** The README example. */
    @Test fun clipboardPopupInsertsPinsAndDeletes() {
        start("btn_clipboard_enabled" to true)
        copy("first"); copy("second")
        key("clipboard").performClick()
        assertTrue(hook.popup.isShowing)
        println("list: ${listText()}")
        // Tapping child 0 of the first row inserts its text into the field and closes the popup.
        rows().first { (it.tag as ClipboardDatabase.Entry).text == "first" }.getChildAt(0).performClick()
        assertFalse(hook.popup.isShowing)
        // The popup is opened again because the insert closed it.
        key("clipboard").performClick()
        rows().first { (it.tag as ClipboardDatabase.Entry).text == "first" }.findViewWithTag<View>("pin").performClick()
        // After first is pinned and second is deleted, only the pinned entry should remain.
        rows().first { (it.tag as ClipboardDatabase.Entry).text == "second" }.findViewWithTag<View>("delete").performClick()
        println("field: ${field.text}")
        println("list: ${listText()}")
        assertEquals("first", field.text.toString())
        assertEquals(listOf("first (pinned)"), listText())
    }

    @Test fun emptyClipboardShowsAnEmptyPopup() {
        start("btn_clipboard_enabled" to true)
        key("clipboard").performClick()
        assertTrue(hook.popup.isShowing)
        // With nothing copied, the popup still opens. It has no rows and shows the empty label
        // instead.
        assertEquals(0, list.childCount)
        assertEquals("Clipboard is empty", popupLabel("Clipboard is empty").text.toString())
    }

    @Test fun limitsOnCountAndSizeAndImageEntriesShown() {
        start("btn_clipboard_enabled" to true, "clip_images_enabled" to true, "clipboard_max_entries" to "2",
            "clip_img_max_entries" to "1")
        // With a limit of 2 text entries and 1 image entry, the 1500-character copy is stored cut
        // to 1000 characters, and later drops out once b and c are added.
        copy("a".repeat(1500))
        assertEquals(1000, hook.db.query()[0].text.length)
        copy("b"); copy("c")
        hook.addImage(Bitmap.createBitmap(4, 4, Bitmap.Config.ARGB_8888))
        hook.addImage(Bitmap.createBitmap(5, 5, Bitmap.Config.ARGB_8888))
        // query returns the newest entry first. Only the second image is kept under the image
        // limit of 1, so the expected order is image, c, b.
        assertEquals(listOf("[image]", "c", "b"), hook.db.query().map { if (it.isImage) "[image]" else it.text })
        key("clipboard").performClick()
        // Runs any work queued on the main looper before the row's thumbnail is checked.
        ShadowLooper.idleMainLooper()
        // Row 0 is the newest entry, which is the image.
        assertNotNull((rows()[0].getChildAt(0) as ImageView).drawable)
    }

    @Test fun clearCanBeUndoneUntilTheTickerRunsOut() {
        start("btn_clipboard_enabled" to true)
        copy("keep"); copy("gone")
        key("clipboard").performClick()
        rows().first { (it.tag as ClipboardDatabase.Entry).text == "keep" }.findViewWithTag<View>("pin").performClick()
        // Clear removes unpinned entries and keeps pinned ones.
        popupLabel("Clear").performClick()
        assertEquals(listOf("keep (pinned)"), listText())
        // Undo brings the cleared entry back after the pinned one.
        popupLabel("Undo").performClick()
        assertEquals(listOf("keep (pinned)", "gone"), listText())
        popupLabel("Clear").performClick()
        val undo = popupLabel("Undo")
        // Advancing the looper 6 s lets the undo ticker run out. The undo bar is then hidden, and
        // the clear can no longer be undone.
        ShadowLooper.idleMainLooper(6, java.util.concurrent.TimeUnit.SECONDS)
        assertEquals(View.GONE, (undo.parent as View).visibility)
        assertEquals(listOf("keep (pinned)"), listText())
    }

    @Test fun undoButtonAndShakeUndoTheToolbarsChanges() {
        val sm = androidx.test.core.app.ApplicationProvider.getApplicationContext<Context>()
            .getSystemService(SensorManager::class.java)!!
        // The accelerometer is added before start, so it already exists when the hook is
        // installed.
        shadowOf(sm).addSensor(ShadowSensor.newInstance(Sensor.TYPE_ACCELEROMETER))
        start("btn_paste_enabled" to true, "undo_enabled" to true, "undo_button_enabled" to true,
            "shake_undo_enabled" to true)
        copy("one")
        key("paste").performClick(); key("paste").performClick()
        assertEquals("oneone", field.text.toString())
        // The undo button reverts only the last paste, leaving one.
        key("undo").performClick()
        assertEquals("one", field.text.toString())
        val sensor = sm.getDefaultSensor(Sensor.TYPE_ACCELEROMETER)
        // An x reading of 40 is sent to the accelerometer listeners. Once the looper has run, the
        // field is expected to be empty, so the shake undid the remaining paste.
        shadowOf(sm).sendSensorEventToListeners(SensorEventBuilder.newBuilder(sensor, floatArrayOf(40f, 0f, 0f)).build())
        ShadowLooper.idleMainLooper()
        assertEquals("", field.text.toString())
    }
}
