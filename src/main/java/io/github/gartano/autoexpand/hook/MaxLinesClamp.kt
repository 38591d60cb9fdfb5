/*
 * Lowers the line count passed to the messaging text class's setMaxDisplayedLines to a preference
 * cap before the original method runs. Preferences are read on every call, so changes take effect
 * without reinstalling the hook. If the class lookup fails or throws, no hook is installed.
 */
package io.github.gartano.autoexpand.hook

import android.util.Log

import de.robv.android.xposed.XC_MethodHook
import de.robv.android.xposed.callbacks.XC_LoadPackage

import io.github.gartano.autoexpand.hook.notif.HookTargets

/**
 * Caps MessagingTextMessage.setMaxDisplayedLines at the 'headsup_max_lines' preference
 * (default 5, 0 turns it off) while heads-up expansion or shade max-lines mode is enabled.
 */
class MaxLinesClamp(private val prefs: PrefsBridge) {
    private companion object {
        const val TAG = "TweaksHud"
        const val PREFS_KEY = "headsup_max_lines"
    }

    fun install(lpparam: XC_LoadPackage.LoadPackageParam) {
        val msgCls = try {
            HookTargets.messagingText(lpparam.classLoader)
        } catch (t: Throwable) { Log.d(TAG, "max-lines: MessagingTextMessage lookup failed: ${t.javaClass.simpleName}"); null }
        if (msgCls == null) { Log.d(TAG, "line clamp off: MessagingTextMessage missing"); return }
        // Only clamp when a cap is set and heads-up expansion or shade mode is on.
        if (SafeHooks.findAndHookMethod("MaxLinesClamp.setMaxDisplayedLines", msgCls, "setMaxDisplayedLines", Int::class.javaPrimitiveType!!,
                object : XC_MethodHook() {
                    override fun beforeHookedMethod(param: MethodHookParam) {
                        try {
                            // An unset preference gives 5. A cap of 0 or below leaves the call
                            // untouched.
                            val cap = prefs.getIntPref(PREFS_KEY, 5)
                            if (cap > 0) {
                                // heads-up expansion counts only while the heads-up kill switch is off
                                val headsUpExpandOn = prefs.isFeatureEnabled("expand_headsup_enabled") &&
                                    !prefs.isKillSwitchActive("disable_headsup_hooks_enabled")
                                val shadeModeOn = prefs.isFeatureEnabled("max_lines_shade_enabled")
                                if (headsUpExpandOn || shadeModeOn) {
                                // A non-Int argument ends the hook and leaves the call unchanged.
                                val orig = param.args.getOrNull(0) as? Int ?: return
                                // Only larger values are lowered. Example: with cap 5, 10 becomes
                                // 5 and 3 stays 3.
                                if (orig > cap) param.args[0] = cap
                                }
                            }
                        } catch (t: Throwable) {
                            SafeHooks.recordFailure("MaxLinesClamp.setMaxDisplayedLines", "before", t)
                            SafeHooks.logOnce("MaxLinesClamp.setMaxDisplayedLines|before|${t.javaClass.name}", "hook MaxLinesClamp.setMaxDisplayedLines before failed: $t", t)
                        }
                    }
                }) != null) Log.d(TAG, "line clamp installed")
    }
}
