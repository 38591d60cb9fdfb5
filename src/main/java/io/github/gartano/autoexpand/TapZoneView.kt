/*
 * One side's tap zone, an invisible view laid over that edge of the screen by ZonesHook. It counts
 * taps: a press held past the long-press timeout is a long press; otherwise, once no further tap
 * comes within the double-tap timeout, one, two or three (or more) taps make a single, double or
 * triple tap. The gesture's ZoneAction is read from the prefs ("zone_<side>_<gesture>") and run,
 * with a haptic tick when "zones_haptic_enabled" is "1". TapZoneTask carries the two timeouts.
 */
package io.github.gartano.autoexpand

import android.annotation.SuppressLint
import android.content.Context
import android.content.Intent
import android.content.SharedPreferences
import android.content.pm.LauncherApps
import android.os.Process
import android.view.HapticFeedbackConstants
import android.view.MotionEvent
import android.view.View
import android.view.ViewConfiguration

@SuppressLint("ViewConstructor")
class TapZoneView(context: Context, val side: String, private val prefs: SharedPreferences) : View(context) {
    private val pressTimeout = TapZoneTask(this, 0)
    private val releaseTimeout = TapZoneTask(this, 1)
    private var taps = 0
    private var longPressed = false

    @SuppressLint("ClickableViewAccessibility")
    override fun onTouchEvent(event: MotionEvent): Boolean {
        when (event.actionMasked) {
            MotionEvent.ACTION_DOWN -> {
                removeCallbacks(releaseTimeout)
                longPressed = false
                postDelayed(pressTimeout, ViewConfiguration.getLongPressTimeout().toLong())
            }
            MotionEvent.ACTION_UP -> {
                removeCallbacks(pressTimeout)
                if (!longPressed) {
                    taps++
                    postDelayed(releaseTimeout, ViewConfiguration.getDoubleTapTimeout().toLong())
                }
            }
            MotionEvent.ACTION_CANCEL -> {
                removeCallbacks(pressTimeout)
                removeCallbacks(releaseTimeout)
                taps = 0
            }
        }
        return true
    }

    /** Runs the action stored for [gesture] ("single_tap_action" etc.) on this side. */
    fun runGesture(gesture: String) {
        val key = "zone_${side}_$gesture"
        val action = prefs.getString(key, ZoneAction.NONE) ?: ZoneAction.NONE
        if (action == ZoneAction.NONE || action.isEmpty()) return
        if (prefs.getString("zones_haptic_enabled", "1") == "1") {
            performHapticFeedback(HapticFeedbackConstants.VIRTUAL_KEY)
        }
        try {
            when (action) {
                ZoneAction.OPEN_APP -> {
                    val pkg = prefs.getString("zone_${side}_app_pkg", "").orEmpty()
                    context.packageManager.getLaunchIntentForPackage(pkg)?.let {
                        context.startActivity(it.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK))
                    }
                }
                ZoneAction.LAUNCH_SHORTCUT -> {
                    val data = prefs.getString("${key}_shortcut", "").orEmpty()
                    val pkg = data.substringBefore('/')
                    val id = data.substringAfter('/', "")
                    if (id.isNotEmpty()) {
                        context.getSystemService(LauncherApps::class.java)
                            ?.startShortcut(pkg, id, null, null, Process.myUserHandle())
                    }
                }
                ZoneAction.HOME -> context.startActivity(
                    Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_HOME).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                )
                ZoneAction.NOTIFICATIONS -> statusBar("expandNotificationsPanel")
                ZoneAction.QUICK_SETTINGS -> statusBar("expandSettingsPanel")
            }
        } catch (_: Exception) {
            // An app or shortcut that is gone, or a panel call the host refuses, runs nothing.
        }
    }

    private fun statusBar(method: String) {
        val sbm = context.getSystemService("statusbar") ?: return
        sbm.javaClass.getMethod(method).invoke(sbm)
    }

    companion object {
        /** The press was held past the long-press timeout: a long press, whatever taps came before. */
        @JvmStatic
        fun onPressTimeout(view: TapZoneView) {
            view.longPressed = true
            view.taps = 0
            view.runGesture("long_press_action")
        }

        /** No tap followed in time: the taps counted so far make one gesture. */
        @JvmStatic
        fun onReleaseTimeout(view: TapZoneView) {
            val taps = view.taps
            view.taps = 0
            view.runGesture(
                when (taps) {
                    0 -> return
                    1 -> "single_tap_action"
                    2 -> "double_tap_action"
                    else -> "triple_tap_action"
                }
            )
        }
    }
}
