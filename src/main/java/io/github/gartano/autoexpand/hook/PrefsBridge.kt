/*
 * The module's prefs as the hooks read them inside a hooked process. The app writes them to its
 * prefs file (MainActivity.PREFS, world-readable) and broadcasts each change as a key and a string
 * value (ModulePrefsWriter); MainHook hands the file in once the host's Application is attached,
 * and listen takes the broadcasts, whose values win over the file until it is read again.
 * Switches are read under three names that differ only in their default: a feature follows the
 * app's own default, an opt-in and a kill switch are off until set.
 */
package io.github.gartano.autoexpand.hook

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.content.SharedPreferences
import io.github.gartano.autoexpand.ModulePrefsWriter
import java.util.concurrent.ConcurrentHashMap

class PrefsBridge {
    /** The module's prefs file, null until the host's Application is attached. */
    @Volatile var prefs: SharedPreferences? = null
    /** The hooked process's application context, null until it exists. */
    @Volatile var appContext: Context? = null
    /** Values received by broadcast, as the strings the app sent. */
    private val remote = ConcurrentHashMap<String, String>()

    fun isFeatureEnabled(key: String): Boolean = flag(key, key in FEATURES_ON_BY_DEFAULT)
    fun isOptInEnabled(key: String): Boolean = flag(key, false)
    fun isKillSwitchActive(key: String): Boolean = flag(key, false)

    /** Numbers such as headsup_max_lines are kept by the app as strings. */
    fun getIntPref(key: String, default: Int): Int =
        (remote[key] ?: prefs?.all?.get(key)?.toString())?.trim()?.toIntOrNull() ?: default

    val excludedApps: Set<String>
        get() = remote["excluded_apps"]?.split('\n')?.filter { it.isNotBlank() }?.toSet()
            ?: prefs?.getStringSet("excluded_apps", null) ?: emptySet()

    private fun flag(key: String, default: Boolean): Boolean =
        remote[key]?.let { it == "1" || it.equals("true", true) } ?: prefs?.getBoolean(key, default) ?: default

    /** Takes the app's pref-change broadcasts in this process from now on. */
    fun listen(context: Context) {
        context.registerReceiver(object : BroadcastReceiver() {
            override fun onReceive(c: Context?, intent: Intent) {
                val key = intent.getStringExtra(ModulePrefsWriter.EXTRA_KEY) ?: return
                remote[key] = intent.getStringExtra(ModulePrefsWriter.EXTRA_VALUE) ?: return
            }
        }, IntentFilter(ModulePrefsWriter.ACTION_PREF_CHANGED), Context.RECEIVER_EXPORTED)
    }

    private companion object {
        /** The settings page shows these switches on until the user turns them off. */
        val FEATURES_ON_BY_DEFAULT = setOf("expand_shade_enabled")
    }
}
