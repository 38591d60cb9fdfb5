/*
 * Classifies the running device as an Oem value using two sources: lowercase substring matches on
 * the brand and manufacturer strings, and a fixed list of ro.* properties read by reflection on
 * SystemProperties. `detect` re-reads every property and re-evaluates on each call. `current` runs
 * it once on first access and logs the result with the SDK level, build strings and found
 * properties. A device with neither kind of signal falls through to UNKNOWN.
 */
package io.github.gartano.autoexpand.hook.notif

import android.os.Build
import android.util.Log

/**
 * Cached runtime OEM detector. Two signals:
 * - [Build.BRAND]/[Build.MANUFACTURER] string match (cheap, robust against
 *   property renames)
 * - `ro.*` system properties (catches OEMs that brand themselves differently
 *   from the underlying OEM, e.g. Realme under OPPO ColorOS)
 */
object OemDetector {
    private const val TAG = "AENotif"

    /** Detected once and logged together with the build details. */
    val current: Oem by lazy {
        val oem = detect()
        // Caps the property dump at 240 characters so the log line stays bounded; a pair past that
        // point is cut mid-text.
        val props = versions().joinToString(",") { "${it.first}=${it.second}" }.take(240)
        Log.i(
            TAG,
            "resolver OEM=${oem.name} (${oem.label}) sdk=${Build.VERSION.SDK_INT} brand=${Build.BRAND} " +
                "manuf=${Build.MANUFACTURER} props=$props"
        )
        oem
    }

    fun detect(): Oem {
        // Joining both fields lets either one match, and lowercasing makes matching
        // case-insensitive; for example, BRAND "Redmi" with MANUFACTURER "Xiaomi" becomes "redmi
        // xiaomi".
        val brand = "${Build.BRAND} ${Build.MANUFACTURER}".lowercase()
        val props = versions().toMap()
        // Branches are tried in order and the first match wins, so a device whose strings or
        // properties fit two groups is assigned the earlier one.
        return when {
            brand.contains("oneplus") || brand.contains("oplus") ||
                brand.contains("oppo") || brand.contains("realme") ||
                props.hasProp("ro.build.version.oplusrom") ||
                props.hasProp("ro.build.version.oplusrom.display") ||
                props.hasProp("ro.oplus.version") ||
                props.hasProp("ro.build.version.opporom") -> Oem.OPLUS

            brand.contains("xiaomi") || brand.contains("redmi") ||
                brand.contains("poco") ||
                props.hasProp("ro.miui.ui.version.name") ||
                props.hasProp("ro.mi.os.version.name") ||
                props.hasProp("ro.miui.ui.version.code") -> Oem.XIAOMI

            brand.contains("samsung") ||
                props.hasProp("ro.build.version.oneui") ||
                props.hasProp("ro.build.version.sem") -> Oem.SAMSUNG

            brand.contains("vivo") || brand.contains("iqoo") ||
                props.hasProp("ro.vivo.os.version") ||
                props.hasProp("ro.vivo.rom.version") ||
                props.hasProp("ro.vivo.os.build.display.id") -> Oem.VIVO

            brand.contains("honor") ||
                props.hasProp("ro.build.version.magic") ||
                props.hasProp("ro.build.version.magicui") -> Oem.HONOR

            brand.contains("asus") ||
                props.hasProp("ro.build.asus.version") -> Oem.ASUS

            // AOSP is chosen only by brand text, since no property checks apply here.
            brand.contains("google") || brand.contains("motorola") ||
                brand.contains("sony") || brand.contains("nothing") ||
                brand.contains("fairphone") || brand.contains("nokia") ||
                brand.contains("essential") -> Oem.AOSP

            else -> Oem.UNKNOWN
        }
    }

    /**
     * False both for a missing key and for an empty value.
     */
    private fun Map<String, String>.hasProp(key: String): Boolean =
        this[key]?.isNotEmpty() == true

    /**
     * Collects every property of [PROP_KEYS] whose value is non-empty, as
     * key/value pairs.
     */
    private fun versions(): List<Pair<String, String>> {
        return PROP_KEYS.mapNotNull { key ->
            val value = prop(key)
            if (value.isEmpty()) null else key to value
        }
    }

    /**
     * Any failure to find or invoke the method is logged and yields "", and a null or non-String
     * result also becomes "", so callers never see null.
     */
    private fun prop(key: String): String = runCatching {
        Class.forName("android.os.SystemProperties")
            .getMethod("get", String::class.java)
            .invoke(null, key) as? String
    }.getOrElse {
        Log.d(TAG, "resolver OEM prop $key unreadable (${it.javaClass.simpleName})")
        ""
    } ?: ""

    /**
     * detect only sees properties listed here, so a key tested with hasProp but absent from this
     * list can never match.
     */
    private val PROP_KEYS = listOf(
        // OPLUS
        "ro.build.version.oplusrom",
        "ro.build.version.oplusrom.display",
        "ro.oplus.version",
        "ro.build.version.opporom",
        // XIAOMI
        "ro.miui.ui.version.name",
        "ro.mi.os.version.name",
        "ro.miui.ui.version.code",
        // SAMSUNG
        "ro.build.version.oneui",
        "ro.build.version.sem",
        // VIVO
        "ro.vivo.os.version",
        "ro.vivo.rom.version",
        "ro.vivo.os.build.display.id",
        // HONOR
        "ro.build.version.magic",
        "ro.build.version.magicui",
        // ASUS
        "ro.build.asus.version",
    )

}
