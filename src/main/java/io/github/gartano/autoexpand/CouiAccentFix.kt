/*
 * What the system colour fix gives COUI, the OEM's UI framework inside SystemUI: COUI reads its
 * accent through the attributes named in ACCENT_ATTRS, and in place of the colour COUI's theme
 * gives them these answer the system accent (Android 12's system_accent1, tone 600 in light mode
 * and 200 in dark mode), so COUI's switches, sliders and tiles match the rest of the system.
 */
package io.github.gartano.autoexpand

import android.content.Context
import android.content.res.Configuration
import android.content.res.Resources
import android.os.Build

object CouiAccentFix {
    /** Entry names of the attributes COUI reads its accent through. */
    val ACCENT_ATTRS = setOf("couiColorPrimary", "colorAccent")

    /** The system accent for an accent attribute; null for any other attribute, or before Android 12. */
    @JvmStatic
    fun accentFor(context: Context, attr: Int): Int? {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.S) return null
        val name = try {
            context.resources.getResourceEntryName(attr)
        } catch (e: Resources.NotFoundException) {
            return null
        }
        if (name !in ACCENT_ATTRS) return null
        val night = (context.resources.configuration.uiMode and Configuration.UI_MODE_NIGHT_MASK) ==
            Configuration.UI_MODE_NIGHT_YES
        return context.getColor(if (night) android.R.color.system_accent1_200 else android.R.color.system_accent1_600)
    }
}
