/*
 * Shows a toggle for zone haptics whose checked state is read from a MutableState the caller owns.
 * A change goes to saveHapticPref, and the change callback is remembered for each pair of prefs
 * and context.
 */
package io.github.gartano.autoexpand

import android.content.Context
import android.content.SharedPreferences
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.remember
import androidx.compose.ui.res.stringResource

/** Haptic toggle panel for the Zones tab; saves and broadcasts the pref when toggled. */
fun ZonesTabHapticContent(
    prefs: SharedPreferences,
    context: Context,
    hapticEnabledDelegate: MutableState<Boolean>,
): @Composable ColumnScope.() -> Unit = {
    val hapticEnabled by hapticEnabledDelegate
    ToggleRow(
        title = stringResource(R.string.zones_haptic_title),
        description = stringResource(R.string.zones_haptic_desc),
        checked = hapticEnabled,
        onCheckedChange = remember(prefs, context) {
            { enabled: Boolean -> saveHapticPref(prefs, context, hapticEnabledDelegate, enabled) }
        },
    )
}

/**
 * Sets the shared state first so the toggle flips at once. It then stores the flag as the string
 * "1" or "0" under zones_haptic_enabled.
 */
private fun saveHapticPref(
    prefs: SharedPreferences,
    context: Context,
    hapticEnabledDelegate: MutableState<Boolean>,
    enabled: Boolean,
) {
    hapticEnabledDelegate.value = enabled
    val value = if (enabled) "1" else "0"
    prefs.edit().putString("zones_haptic_enabled", value).apply()
    // The same key and string value are passed to MainActivity.broadcastPref, and after that the
    // prefs file is written.
    MainActivity.broadcastPref(context, "zones_haptic_enabled", value)
    MainActivity.writePrefsFile(context)
}
