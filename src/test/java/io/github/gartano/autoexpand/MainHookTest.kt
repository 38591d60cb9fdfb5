/*
 * Acts as the hooking framework: load writes boolean prefs, clears earlier hooks, and runs
 * MainHook.handleLoadPackage for a package name. It then calls the hooked attach and onCreate on a
 * new Application and runs the main looper. Each test checks what the hooks did for that package.
 */
package io.github.gartano.autoexpand

import android.app.Application
import android.content.Context
import android.view.View
import android.view.WindowManager
import android.view.inputmethod.EditorInfo
import android.widget.EditText
import androidx.test.core.app.ApplicationProvider
import androidx.test.ext.junit.runners.AndroidJUnit4
import com.coui.appcompat.contextutil.COUIContextUtil
import de.robv.android.xposed.XposedBridge
import de.robv.android.xposed.XposedHelpers
import de.robv.android.xposed.callbacks.XC_LoadPackage
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotEquals
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.shadow.api.Shadow
import org.robolectric.shadows.ShadowLooper
import org.robolectric.shadows.ShadowPowerManager
import org.robolectric.shadows.ShadowWindowManagerImpl

@RunWith(AndroidJUnit4::class)
class MainHookTest {
    /**
     * Prefs are written through this context, and it is also passed to attach as the base context.
     */
    private val app = ApplicationProvider.getApplicationContext<Application>()

    /** The host's part: the framework loads the module for a package, then the package's Application starts. */
    private fun load(pkg: String, vararg prefs: Pair<String, Boolean>): Application {
        app.getSharedPreferences(MainActivity.PREFS, Context.MODE_PRIVATE).edit()
            .apply { for ((k, v) in prefs) putBoolean(k, v) }.commit()
        // Clearing first matters when a test calls load more than once, as the accent test does,
        // so that hooks from the earlier call don't also run.
        XposedBridge.clearHooks()
        // Only packageName is set on the LoadPackageParam.
        MainHook().handleLoadPackage(XC_LoadPackage.LoadPackageParam().apply { packageName = pkg })
        val host = Application()
        // attach is called with the base context before onCreate, in the order Android uses when
        // an app starts.
        XposedBridge.callHooked(host, "attach", app)
        XposedBridge.callHooked(host, "onCreate")
        // Runs work that the hooks posted to the main looper during onCreate.
        ShadowLooper.idleMainLooper()
        return host
    }

    @Test fun aKeyboardGetsTheToolbar() {
        // Loads a keyboard package with the enhancer on. The paste button should appear once a
        // keyboard service sets its input view.
        load("com.example.keyboard", "keyboard_enhancer_enabled" to true, "btn_paste_enabled" to true)
        val ime = Robolectric.buildService(TestKeyboard::class.java).create().get()
        ime.ic = EditText(app).onCreateInputConnection(EditorInfo())
        XposedHelpers.callMethod(ime, "setInputView", View(app))
        assertNotNull(ime.window.window!!.decorView.findViewWithTag<View>("paste"))
    }

    @Test fun systemUiGetsTheTapZones() {
        val host = load("com.android.systemui", "zones_enabled" to true)
        val wm = host.getSystemService(WindowManager::class.java)
        // Picks out the TapZoneView windows that the hook added through WindowManager. There
        // should be one per side, left first.
        val zones = Shadow.extract<ShadowWindowManagerImpl>(wm).views.filterIsInstance<TapZoneView>()
        assertEquals(listOf("left", "right"), zones.map { it.side })
    }

    @Test fun systemUiGivesCouiTheSystemAccent() {
        // getAttrColor is static, so invokeHooked below passes null as the receiver.
        val getAttrColor = COUIContextUtil::class.java.getMethod("getAttrColor", Context::class.java, Int::class.java)
        // Each call reloads SystemUI with the colour pref on or off and returns the hooked result
        // for colorAccent.
        fun accent(on: Boolean) = load("com.android.systemui", "system_color_fix_enabled" to on)
            .let { XposedBridge.invokeHooked(getAttrColor, null, it, androidx.appcompat.R.attr.colorAccent) }
        // With the pref on, the result must equal the system accent colour. With it off, it must
        // differ.
        val system = app.getColor(android.R.color.system_accent1_600)
        assertEquals(system, accent(true))
        assertNotEquals(system, accent(false))
    }

    @Test fun systemUiKeepsTheScreenOnWhileThePrefIsOn() {
        load("com.android.systemui", "keep_screen_on_enabled" to true)
        // The last wake lock that was created, which is expected to be held right after load.
        val lock = ShadowPowerManager.getLatestWakeLock()
        assertTrue(lock.isHeld)
        // Turning the pref off is sent as a broadcast. Running the looper delivers it, and the
        // lock must then be released.
        MainActivity.broadcastPref(app, "keep_screen_on_enabled", "false")
        ShadowLooper.idleMainLooper()
        assertFalse(lock.isHeld)
    }
}
