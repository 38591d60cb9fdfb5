/*
 * Tracks across boots whether probes of the module go unanswered, keeping the boot number of the
 * first unanswered probe in private shared preferences. An answered probe clears it, and the hint
 * applies only once a later boot is reached with it still stored.
 */
package io.github.gartano.autoexpand.report

import android.content.Context
import android.provider.Settings

/**
 * Decides whether to show the "module may not be loaded" hint: shown once an unanswered probe has been
 * recorded on one boot and the device has since booted again without an answer.
 */
object ModuleLivenessHint {
    private const val PREFS = "ae_liveness"
    private const val KEY_FIRST_UNANSWERED_BOOT = "first_unanswered_boot"

    // The system boot counter, or null when it cannot be read or is not positive.
    private fun currentBoot(context: Context): Int? = try {
        // A missing setting yields -1, which takeIf turns into null, so every caller returns false
        // without touching preferences.
        Settings.Global.getInt(context.contentResolver, "boot_count", -1).takeIf { it > 0 }
    } catch (e: Throwable) { null }

    /** Records the outcome of a probe; returns whether the hint should be shown. */
    fun recordProbe(context: Context, answered: Boolean): Boolean {
        val boot = currentBoot(context) ?: return false
        val prefs = context.applicationContext.getSharedPreferences(PREFS, Context.MODE_PRIVATE)
        if (answered) {
            prefs.edit().remove(KEY_FIRST_UNANSWERED_BOOT).apply()
            return false
        }
        val first = prefs.getInt(KEY_FIRST_UNANSWERED_BOOT, -1)
        // First unanswered probe: store this boot and return false, so the same boot alone never
        // shows the hint.
        if (first < 0) {
            prefs.edit().putInt(KEY_FIRST_UNANSWERED_BOOT, boot).apply()
            return false
        }
        // E.g. first stored at boot 7 and probed again at boot 8 gives true; a repeat probe on
        // boot 7 gives false.
        return shouldShow(first, boot, answered = false)
    }

    /** Pure predicate: shown iff unanswered evidence spans a later boot and no probe answered. */
    fun shouldShow(firstUnansweredBoot: Int, currentBoot: Int, answered: Boolean): Boolean =
        !answered && firstUnansweredBoot > 0 && currentBoot > firstUnansweredBoot

    /** True when the stored first unanswered boot is older than the current boot. */
    fun shouldShow(context: Context): Boolean {
        val boot = currentBoot(context) ?: return false
        val first = context.applicationContext.getSharedPreferences(PREFS, Context.MODE_PRIVATE)
            .getInt(KEY_FIRST_UNANSWERED_BOOT, -1)
        return shouldShow(first, boot, answered = false)
    }
}
