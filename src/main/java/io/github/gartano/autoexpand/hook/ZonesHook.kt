/*
 * Tap zones in the host process: when "zones_enabled" is on, lays a TapZoneView over the left and
 * the right screen edge, each as wide as its percent of the screen width ("zones_left_pct",
 * "zones_right_pct", ints, 20 by default as on the page). MainHook starts it with the host's
 * Context and the module prefs: ZonesHook(context, prefs).install().
 */
package io.github.gartano.autoexpand.hook

import android.content.Context
import android.content.SharedPreferences
import android.graphics.PixelFormat
import android.view.Gravity
import android.view.WindowManager
import io.github.gartano.autoexpand.TapZoneView

class ZonesHook(private val context: Context, private val prefs: SharedPreferences) {
    private val views = mutableListOf<TapZoneView>()

    val isEnabled: Boolean get() = prefs.getBoolean("zones_enabled", false)
    val isActive: Boolean get() = views.isNotEmpty()

    /** Adds both zones when enabled and not yet shown; returns whether they are shown. */
    fun install(): Boolean {
        if (!isEnabled || isActive) return isActive
        val wm = context.getSystemService(WindowManager::class.java) ?: return false
        val screenWidth = context.resources.displayMetrics.widthPixels
        for ((side, gravity) in listOf("left" to Gravity.LEFT, "right" to Gravity.RIGHT)) {
            val pct = prefs.getInt("zones_${side}_pct", provideDefault())
            val params = WindowManager.LayoutParams(
                screenWidth * pct / 100,
                WindowManager.LayoutParams.MATCH_PARENT,
                WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY,
                WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE,
                PixelFormat.TRANSLUCENT,
            ).apply { this.gravity = gravity or Gravity.TOP }
            val view = TapZoneView(context, side, prefs)
            wm.addView(view, params)
            views += view
        }
        return true
    }

    companion object {
        /** The zone width in percent when none is saved. */
        @JvmStatic
        fun provideDefault(): Int = 20

        @JvmStatic
        fun checkActive(hook: ZonesHook): Boolean = hook.isActive

        @JvmStatic
        fun checkEnabled(hook: ZonesHook): Boolean = hook.isEnabled
    }
}
