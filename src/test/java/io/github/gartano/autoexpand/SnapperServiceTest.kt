/*
 * Drives the capture service under Robolectric. An intent starts a capture, and the test sets the
 * crop rectangle on the crop view and confirms it. It then idles the main looper so the floating
 * shot appears, and acts on that shot. The tests treat a long click on the shot as keeping it in
 * the history database and a drag onto the trash zone as dropping it. The prefs decide whether the
 * shot goes to the clipboard and how many history rows are kept.
 */
package io.github.gartano.autoexpand

import android.content.ClipboardManager
import android.content.Context
import android.content.Intent
import androidx.test.ext.junit.runners.AndroidJUnit4
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotNull
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import android.os.Looper

@RunWith(AndroidJUnit4::class)
class SnapperServiceTest {
    /**
     * JUnit makes a new instance for each test, so each test starts from a freshly set-up service.
     */
    private val service = Robolectric.setupService(SnapperService::class.java)

    @Test fun captureCropCopyHistory() {
        // commit() writes synchronously, so both settings are in place before the first capture;
        // the history limit is stored as a string, not an int.
        service.getSharedPreferences(MainActivity.PREFS, Context.MODE_PRIVATE).edit()
            .putBoolean("shot_to_clipboard_enabled", true).putString("snapper_history_limit", "1").commit()
        // Two kept shots against a history limit of 1 must leave exactly one row.
        repeat(2) {
            SnapperService.handleIntent(service, Intent(SnapperService.ACTION_CAPTURE))
            val crop = service.cropView!!
            // Left 0, top 0, right 10, bottom 8 gives a crop 10 pixels wide and 8 tall.
            crop.crop.set(0, 0, 10, 8)
            crop.onConfirm!!()
            // Runs the work posted by the confirm step, which is when the floating shot view gets
            // added.
            shadowOf(Looper.getMainLooper()).idle()
            floatView().performLongClick()
        }
        assertEquals(10, service.lastCrop!!.width)
        // With shot_to_clipboard_enabled on, the clip's first item must carry a URI rather than
        // text.
        val clip = service.getSystemService(ClipboardManager::class.java)!!.primaryClip
        assertNotNull(clip!!.getItemAt(0).uri)
        assertEquals(1, SnapHistoryDb(service).all().size)
    }

    /**
     * An intent with no action shows the edge button. A down and an up 50 ms apart make one tap,
     * and idling for a second lets any delayed handling of that tap run before the crop view is
     * checked.
     */
    @Test fun edgeButtonTapCaptures() {
        SnapperService.handleIntent(service, Intent())
        val button = service.edgeButton!!
        val t = android.os.SystemClock.uptimeMillis()
        button.dispatchTouchEvent(android.view.MotionEvent.obtain(t, t, android.view.MotionEvent.ACTION_DOWN, 5f, 5f, 0))
        button.dispatchTouchEvent(android.view.MotionEvent.obtain(t, t + 50, android.view.MotionEvent.ACTION_UP, 5f, 5f, 0))
        shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(1))
        assertNotNull(service.cropView)
    }

    @Test fun zeroSizeCropIsRefused() {
        SnapperService.handleIntent(service, Intent(SnapperService.ACTION_CAPTURE))
        val crop = service.cropView!!
        // Left and right are both 5, so the crop is 0 wide and 15 tall. Confirming must return
        // false, leave the same crop view open and store nothing.
        crop.crop.set(5, 5, 5, 20)
        assertFalse(SnapperService.onCropConfirm(crop, service))
        assertEquals(crop, service.cropView)
        assertEquals(0, SnapHistoryDb(service).all().size)
    }

    /**
     * Reads the views held by Robolectric's window manager and returns the last floating shot,
     * which is the one added most recently.
     */
    private fun floatView() = org.robolectric.shadow.api.Shadow.extract<org.robolectric.shadows.ShadowWindowManagerImpl>(
        service.getSystemService(android.view.WindowManager::class.java)).views.filterIsInstance<SnapFloatView>().last()

    @Test fun shotDroppedOnTrashZoneIsNotKept() {
        repeat(2) { drop ->
            SnapperService.handleIntent(service, Intent(SnapperService.ACTION_CAPTURE))
            // Round 0 crops 10 by 8 and keeps the shot with a long click; round 1 crops 10 by 9
            // and drags the shot onto the trash zone.
            service.cropView!!.crop.set(0, 0, 10, 8 + drop)
            service.cropView!!.onConfirm!!()
            shadowOf(Looper.getMainLooper()).idle()
            val shot = floatView()
            if (drop == 0) shot.performLongClick() else {
                val p = IntArray(2).also { service.trashZone!!.getLocationOnScreen(it) }
                val t = android.os.SystemClock.uptimeMillis()
                for ((dt, a) in listOf(0 to android.view.MotionEvent.ACTION_DOWN, 50 to android.view.MotionEvent.ACTION_MOVE, 100 to android.view.MotionEvent.ACTION_UP))
                    // The down lands at 0,0, and the move and up land 60 px inside the trash
                    // zone's on-screen corner.
                    shot.dispatchTouchEvent(android.view.MotionEvent.obtain(t, t + dt, a, if (dt == 0) 0f else p[0] + 60f, if (dt == 0) 0f else p[1] + 60f, 0))
                shadowOf(Looper.getMainLooper()).idle()
            }
        }
        val kept = SnapHistoryDb(service).all()
        assertEquals(1, kept.size)
        // Decoding the stored PNG gives height 8, so the kept row is round 0's shot; the trash
        // zone is removed once the drop ends.
        assertEquals(8, android.graphics.BitmapFactory.decodeByteArray(kept[0].png, 0, kept[0].png.size).height)
        assertEquals(null, service.trashZone)
    }
}
