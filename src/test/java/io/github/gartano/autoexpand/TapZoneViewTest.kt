/*
 * Checks a tap zone end to end. Prefs set the left zone's width and its double-tap action, and
 * ZonesHook.install() adds TapZoneView windows to the window manager. Touches dispatched to the
 * left view are then judged by which activity gets started. Two quick taps must launch the stored
 * package's launcher activity, while a single tap, with no single-tap action set, must start
 * nothing.
 */
package io.github.gartano.autoexpand

import android.content.Context
import android.content.pm.ApplicationInfo
import android.content.pm.PackageInfo
import android.os.SystemClock
import android.view.MotionEvent
import androidx.test.core.app.ApplicationProvider
import androidx.test.ext.junit.runners.AndroidJUnit4
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import android.view.WindowManager
import io.github.gartano.autoexpand.hook.ZonesHook
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowLooper
import org.robolectric.shadows.ShadowWindowManagerImpl
import org.robolectric.shadow.api.Shadow

@RunWith(AndroidJUnit4::class)
class TapZoneViewTest {
    private val app = ApplicationProvider.getApplicationContext<android.app.Application>()

    /**
     * A down and an up at 5,5, 50 ms apart; two calls in a row form a double tap.
     */
    private fun tap(view: TapZoneView) {
        val t = SystemClock.uptimeMillis()
        view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 5f, 5f, 0))
        view.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, 5f, 5f, 0))
    }

    @Test fun leftZoneOfTheSetWidthOpensTheStoredAppOnDoubleTapAndNothingOnSingleTap() {
        // Registers a package with a launcher activity, so opening the stored app has something to
        // resolve and start.
        shadowOf(app.packageManager).installPackage(PackageInfo().apply {
            packageName = "com.example.notes"
            applicationInfo = ApplicationInfo().apply { packageName = "com.example.notes" }
        })
        shadowOf(app.packageManager).addActivityIfNotPresent(android.content.ComponentName("com.example.notes", "com.example.notes.Main"))
        shadowOf(app.packageManager).addIntentFilterForActivity(
            android.content.ComponentName("com.example.notes", "com.example.notes.Main"),
            android.content.IntentFilter(android.content.Intent.ACTION_MAIN).apply { addCategory(android.content.Intent.CATEGORY_LAUNCHER) },
        )
        val prefs = app.getSharedPreferences(MainActivity.PREFS, Context.MODE_PRIVATE)
        // apply() updates the in-memory prefs at once, so install() below already reads these
        // values.
        prefs.edit().putBoolean("zones_enabled", true).putInt("zones_left_pct", 25)
            .putString("zone_left_double_tap_action", "open_app")
            .putString("zone_left_app_pkg", "com.example.notes").apply()
        assertTrue(ZonesHook(app, prefs).install())
        val wm = app.getSystemService(WindowManager::class.java)
        val view = Shadow.extract<ShadowWindowManagerImpl>(wm).views.filterIsInstance<TapZoneView>().first { it.side == "left" }
        // The width is 25 percent of the screen width, using integer division: a 1080-pixel width
        // gives 270.
        assertEquals(app.resources.displayMetrics.widthPixels / 4, view.layoutParams.width)

        tap(view); tap(view)
        // Idling for a second lets any timer that waits for a further tap fire before the check.
        ShadowLooper.idleMainLooper(1, java.util.concurrent.TimeUnit.SECONDS)
        // nextStartedActivity removes the start it returns, so the later null check only sees
        // starts made after this point.
        val started = shadowOf(app).nextStartedActivity
        println("left zone, double tap -> started ${started?.component}")
        assertEquals("com.example.notes", started?.component?.packageName)

        tap(view)
        ShadowLooper.idleMainLooper(1, java.util.concurrent.TimeUnit.SECONDS)
        assertNull(shadowOf(app).nextStartedActivity)
    }
}
