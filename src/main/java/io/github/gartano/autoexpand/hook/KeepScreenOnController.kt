/*
 * Keep screen on, in SystemUI: while "keep_screen_on_enabled" is on, a screen wake lock is held so
 * the screen doesn't turn off by itself; it is released when the setting goes off. The controller
 * follows the app's pref-change broadcast (ModulePrefsWriter.ACTION_PREF_CHANGED, the value "true"
 * or "1" for on), so a flip takes effect at once. MainHook starts it with SystemUI's Application
 * and the module prefs: KeepScreenOnController(context, prefs).install().
 */
package io.github.gartano.autoexpand.hook

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.content.SharedPreferences
import android.os.PowerManager
import io.github.gartano.autoexpand.ModulePrefsWriter

class KeepScreenOnController(private val context: Context, private val prefs: SharedPreferences) {
    private var wakeLock: PowerManager.WakeLock? = null
    private var receiver: BroadcastReceiver? = null

    val isHeld: Boolean get() = wakeLock?.isHeld == true

    /** Follows the setting from now on and applies its saved value; returns whether the lock is held. */
    fun install(): Boolean {
        if (receiver == null) {
            val r = object : BroadcastReceiver() {
                override fun onReceive(c: Context?, intent: Intent) {
                    if (intent.getStringExtra(ModulePrefsWriter.EXTRA_KEY) != KEY) return
                    val value = intent.getStringExtra(ModulePrefsWriter.EXTRA_VALUE)
                    setEnabled(value == "true" || value == "1")
                }
            }
            context.registerReceiver(r, IntentFilter(ModulePrefsWriter.ACTION_PREF_CHANGED), Context.RECEIVER_EXPORTED)
            receiver = r
        }
        return setEnabled(prefs.getBoolean(KEY, provideDefault()))
    }

    /** Holds the lock when on (once), releases it when off; returns whether it is held. */
    // A screen wake lock (deprecated for apps, which use a window flag) keeps the screen on without a window.
    @Suppress("DEPRECATION")
    fun setEnabled(on: Boolean): Boolean {
        if (on && !isHeld) {
            val power = context.getSystemService(PowerManager::class.java) ?: return false
            wakeLock = power.newWakeLock(PowerManager.SCREEN_BRIGHT_WAKE_LOCK, TAG)
                .apply { setReferenceCounted(false); acquire() }
        } else if (!on) {
            wakeLock?.release()
            wakeLock = null
        }
        return isHeld
    }

    companion object {
        const val KEY = "keep_screen_on_enabled"
        const val TAG = "AutoExpand:KeepScreenOn"

        /** The screen is left to time out when nothing is saved. */
        @JvmStatic
        fun provideDefault(): Boolean = false
    }
}
