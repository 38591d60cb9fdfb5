/*
 * The system colour fix in SystemUI: when "system_color_fix_enabled" is on, COUI's colour lookup
 * (COUIContextUtil.getAttrColor) answers the system accent for COUI's accent attributes, as
 * CouiAccentFix picks it. A SystemUI without COUI is left alone. MainHook starts it with SystemUI's
 * Application and the module prefs: SystemColorHook(context, prefs).install().
 */
package io.github.gartano.autoexpand.hook

import android.content.Context
import android.content.SharedPreferences
import de.robv.android.xposed.XC_MethodHook
import de.robv.android.xposed.XposedHelpers
import io.github.gartano.autoexpand.CouiAccentFix

class SystemColorHook(private val context: Context, private val prefs: SharedPreferences) {
    private var unhook: XC_MethodHook.Unhook? = null

    val isEnabled: Boolean get() = prefs.getBoolean("system_color_fix_enabled", provideDefault())

    /** Hooks COUI's colour lookup when enabled and COUI is there; returns whether it is hooked. */
    fun install(): Boolean {
        if (!isEnabled || unhook != null) return unhook != null
        val coui = try {
            XposedHelpers.findClass(COUI_CONTEXT_UTIL, context.classLoader)
        } catch (e: XposedHelpers.ClassNotFoundError) {
            return false
        }
        unhook = XposedHelpers.findAndHookMethod(coui, "getAttrColor", Context::class.java, Int::class.java,
            object : XC_MethodHook() {
                override fun afterHookedMethod(param: MethodHookParam) {
                    CouiAccentFix.accentFor(param.args[0] as Context, param.args[1] as Int)?.let { param.result = it }
                }
            })
        return true
    }

    companion object {
        const val COUI_CONTEXT_UTIL = "com.coui.appcompat.contextutil.COUIContextUtil"

        /** The fix is off when nothing is saved. */
        @JvmStatic
        fun provideDefault(): Boolean = false
    }
}
