/*
 * Turns a downward drag on a heads-up notification into a call to onSwipe for that notification's
 * row, and stops the tap that follows from launching the notification. The touch hook on the
 * heads-up touch helper writes the shared volatile fields: the start Y and a reset of all swipe
 * state on ACTION_DOWN, then the swipe flag, its time and the touched row once the drag passes the
 * slop. The launch hooks on the activity starter read those fields, swallow the launch within the
 * time window, and set toggled so that onSwipe runs at most once per gesture. Each hook is skipped
 * if its class lookup fails, and each checks the preference on every call.
 */
package io.github.gartano.autoexpand.hook

import android.util.Log
import android.view.MotionEvent

import de.robv.android.xposed.XC_MethodHook
import de.robv.android.xposed.XposedHelpers
import de.robv.android.xposed.callbacks.XC_LoadPackage

import io.github.gartano.autoexpand.hook.notif.HookTargets

/**
 * When enabled, a downward swipe on a heads-up notification toggles its row through onSwipe.
 * For a short window after the swipe the notification's launch is blocked, so the swipe is
 * not also handled as a tap.
 *
 * The hooks are always installed and check the preference each time they run.
 */
class HudSwipeToggle(private val prefs: PrefsBridge, private val onSwipe: (row: Any) -> Unit) {
    private companion object {
        const val PREFS_KEY = "disable_headsup_popup_enabled"
        const val SWIPE_DOWN_SLOP = 10f    // px dragged down to count as a deliberate swipe
        const val SWIPE_WINDOW_MS = 2000L  // launch block window after a swipe
        const val TAG = "TweaksHud"
    }

    /**
     * Volatile because the touch hook writes these fields and the launch hooks read them, so
     * writes must be visible if those hooks run on different threads.
     */
    @Volatile private var downwardSwipe = false
    @Volatile private var swipeAt = 0L        // when the current downward swipe was detected
    @Volatile private var toggled = false     // the row was already toggled for the current gesture
    /**
     * Raw screen Y of ACTION_DOWN, so dy does not depend on where the touched view sits.
     */
    @Volatile private var downStartY = 0f
    @Volatile private var touchingRow: Any? = null  // heads-up row being touched when the swipe was detected

    /**
     * The rowClass scan runs first and is skipped when the lookup failed. Otherwise the first
     * argument whose class name contains "NotificationEntry" decides the result, and that result
     * is null if its getRow call throws. A null return lets the caller fall back to touchingRow.
     */
    private fun findRow(param: XC_MethodHook.MethodHookParam, rowClass: Class<*>?): Any? {
        rowClass?.let { rc -> param.args.forEach { if (it != null && rc.isInstance(it)) return it } }
        param.args.forEach {
            if (it == null) return@forEach
            if (it.javaClass.name.contains("NotificationEntry")) {
                return try { XposedHelpers.callMethod(it, "getRow") }
                catch (t: Throwable) { Log.d(TAG, "swipe: entry row unreadable: ${t.javaClass.simpleName}"); null }
            }
        }
        return null
    }

    /** Block the tap from launching the notification intent. Only active while a downward
     *  swipe was just seen, so normal taps still open the notification. */
    private fun installLaunchBlock(lpparam: XC_LoadPackage.LoadPackageParam, rowClass: Class<*>?) {
        // A throwing lookup is treated the same as a missing class, so the launch block is simply
        // not installed.
        val starterCls = try {
            HookTargets.activityStarter(lpparam.classLoader)
        } catch (t: Throwable) { Log.d(TAG, "swipe: activity-starter lookup failed: ${t.javaClass.simpleName}"); null }
        if (starterCls == null) { Log.d(TAG, "swipe-to-launch block off: activity starter missing"); return }
        // One hook object is built per method name so that failures are recorded and logged under
        // that method's name.
        fun block(hookName: String) = object : XC_MethodHook() {
            override fun beforeHookedMethod(param: MethodHookParam) {
                try {
                    if (!prefs.isFeatureEnabled(PREFS_KEY)) return
                    // Example: a swipe at 1000 ms and a launch at 2500 ms gives 1500 < 2000, so
                    // the launch is blocked; a launch at 3000 ms passes through.
                    if (!downwardSwipe || System.currentTimeMillis() - swipeAt >= SWIPE_WINDOW_MS) return
                    // Setting the result in a before-hook skips the original method, so the
                    // notification is not launched.
                    param.result = null
                    Log.d(TAG, "swipe block args=${param.args.size} toggled=$toggled")
                    if (toggled) return                  // already toggled for this swipe -> re-tap launch stays blocked
                    toggled = true                                       // toggle only once per swipe
                    val row = findRow(param, rowClass) ?: touchingRow    // fall back to the row under the swipe
                    if (row == null) { Log.d(TAG, "swipe toggle: no row found"); return }
                    onSwipe(row)
                    Log.d(TAG, "swipe toggle row=${row.javaClass.simpleName}")
                } catch (t: Throwable) {
                    SafeHooks.recordFailure(hookName, "before", t)
                    SafeHooks.logOnce("$hookName|before|${t.javaClass.name}", "hook $hookName before failed: $t", t)
                }
            }
        }
        // All three entry points are hooked, so a tap is caught whichever one it reaches. If
        // several fire within one gesture, the toggled flag keeps onSwipe to a single call.
        SafeHooks.hookAllMethods("HudSwipeToggle.onNotificationClicked", starterCls, "onNotificationClicked", block("HudSwipeToggle.onNotificationClicked"))
        SafeHooks.hookAllMethods("HudSwipeToggle.startNotificationIntent", starterCls, "startNotificationIntent", block("HudSwipeToggle.startNotificationIntent"))
        SafeHooks.hookAllMethods("HudSwipeToggle.startNotificationIntentPublic", starterCls, "startNotificationIntentPublic", block("HudSwipeToggle.startNotificationIntentPublic"))
    }

    /** Watches the Oplus heads-up touch helper: when it intercepts a downward drag past the
     *  slop, the swipe is recorded together with the heads-up row being touched. */
    private fun installTouchHelper(lpparam: XC_LoadPackage.LoadPackageParam) {
        val touchHelperCls = try { HookTargets.oplusTouchHelper(lpparam.classLoader) }
        catch (t: Throwable) { Log.d(TAG, "swipe: touch-helper lookup failed: ${t.javaClass.simpleName}"); null }
        if (touchHelperCls == null) { Log.d(TAG, "swipe fix off: Oplus heads-up touch helper missing"); return }
        // This is an after-hook, so param.result already holds whether the helper intercepted the
        // event.
        SafeHooks.findAndHookMethod("HudSwipeToggle.onInterceptTouchEvent", touchHelperCls, "onInterceptTouchEvent", MotionEvent::class.java,
            object : XC_MethodHook() {
                override fun afterHookedMethod(param: MethodHookParam) {
                    try {
                        if (!prefs.isFeatureEnabled(PREFS_KEY)) return
                        val e = param.args.getOrNull(0) as? MotionEvent ?: return
                        when (e.actionMasked) {
                            MotionEvent.ACTION_DOWN -> {
                                downStartY = e.rawY
                                // A new gesture clears every swipe field, so an earlier swipe's
                                // toggled state or row cannot leak into this touch.
                                downwardSwipe = false; toggled = false; swipeAt = 0L; touchingRow = null
                            }
                            MotionEvent.ACTION_MOVE -> {
                                // Only moves the helper itself intercepted count as a swipe, so
                                // ordinary scrolling it lets through is ignored.
                                if (param.result == true) {
                                    val dy = e.rawY - downStartY
                                    // Example: ACTION_DOWN at rawY 400 and a move to 412 give dy
                                    // 12 > 10, which counts as a swipe; a move to 408 gives 8,
                                    // which does not. Upward drags give a negative dy. The
                                    // !downwardSwipe check keeps the time and row from the first
                                    // crossing.
                                    if (dy > SWIPE_DOWN_SLOP && !downwardSwipe) {
                                        downwardSwipe = true; swipeAt = System.currentTimeMillis()
                                        // The touched row is read reflectively and is left null if
                                        // the call throws; the launch hook then relies on findRow
                                        // alone.
                                        touchingRow = try { XposedHelpers.callMethod(param.thisObject, "getMTouchingHeadsUpView") }
                                            catch (t: Throwable) {
                                                Log.d(TAG, "swipe: touching row unreadable: ${t.javaClass.simpleName}"); null
                                            }
                                        Log.d(TAG, "swipe DOWN dy=$dy row=${touchingRow != null}")
                                    }
                                }
                            }
                        }
                    } catch (t: Throwable) {
                        SafeHooks.recordFailure("HudSwipeToggle.onInterceptTouchEvent", "after", t)
                        SafeHooks.logOnce("HudSwipeToggle.onInterceptTouchEvent|after|${t.javaClass.name}", "hook HudSwipeToggle.onInterceptTouchEvent after failed: $t", t)
                    }
                }
            })
    }

    /**
     * A failed row lookup only disables the first scan in findRow. The touch and launch hooks are
     * still installed independently.
     */
    fun install(lpparam: XC_LoadPackage.LoadPackageParam) {
        val rowClass = try { HookTargets.row(lpparam.classLoader) }
        catch (t: Throwable) { Log.d(TAG, "swipe: row class lookup failed: ${t.javaClass.simpleName}"); null }
        installTouchHelper(lpparam)
        installLaunchBlock(lpparam, rowClass)
    }
}
