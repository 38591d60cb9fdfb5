/*
 * Gathers the facts a report is built from: the feature switches from the app's settings, the
 * device and app identity, and one collection pass (live diag dump, its parse, the module logcat).
 * noteRecoverable logs a failure that the caller has already handled.
 */
package io.github.gartano.autoexpand.report

import android.content.Context
import android.os.Build
import android.util.Log
import androidx.core.content.pm.PackageInfoCompat
import io.github.gartano.autoexpand.selftest.ModuleLog

object ReportCollector {
    /** The app's settings file (MainActivity.PREFS). */
    private const val PREFS = "prefs"

    /** The switches as the settings page writes them, with the page's own defaults. */
    fun features(context: Context): FeatureFacts {
        val prefs = context.getSharedPreferences(PREFS, Context.MODE_PRIVATE)
        return FeatureFacts(
            shadeEnabled = prefs.getBoolean("expand_shade_enabled", true),
            lockscreenEnabled = prefs.getBoolean("expand_lockscreen_enabled", false),
            headsupEnabled = prefs.getBoolean("expand_headsup_enabled", false),
            groupParentsEnabled = prefs.getBoolean("expand_group_parents_enabled", false),
            groupChildrenEnabled = prefs.getBoolean("expand_group_children_enabled", false),
        )
    }

    fun deviceFacts(context: Context): DeviceFacts {
        val pm = context.packageManager
        val own = runCatching { pm.getPackageInfo(context.packageName, 0) }.getOrNull()
        val systemUi = runCatching { pm.getPackageInfo("com.android.systemui", 0).versionName }
            .getOrNull() ?: "unknown"
        return DeviceFacts(
            manufacturer = Build.MANUFACTURER.orEmpty(),
            model = Build.MODEL.orEmpty(),
            androidRelease = Build.VERSION.RELEASE.orEmpty(),
            sdk = Build.VERSION.SDK_INT,
            display = Build.DISPLAY.orEmpty(),
            appVersion = own?.versionName ?: "unknown",
            appCode = own?.let { PackageInfoCompat.getLongVersionCode(it).toInt() } ?: 0,
            systemUiVersion = systemUi,
        )
    }

    /** One pass over the live sources; never runs the self-test. Call off the main thread. */
    fun collect(context: Context, features: FeatureFacts): CollectedReport {
        val dump = DiagClient.request(context)
        val parsed = dump.text?.let(DiagParser::parse)
        val snapshot = parsed?.snapshot
        Log.d("AutoExpand", "collect headsup=${features.headsupEnabled} dump=${snapshot != null}")
        return CollectedReport(
            device = deviceFacts(context),
            family = snapshot?.runtime?.family ?: "unknown",
            dumpText = dump.text.orEmpty(),
            dumpError = dump.error ?: parsed?.error,
            dump = snapshot,
            logcat = ModuleLog.capture(),
            collectedAt = System.currentTimeMillis(),
            ring = snapshot?.logs.orEmpty(),
        )
    }

    fun noteRecoverable(where: String, error: Throwable) {
        Log.w("AutoExpand", "recoverable at $where: ${error.javaClass.simpleName}: ${error.message}")
    }
}
