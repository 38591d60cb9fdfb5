/*
 * Renders the popups section label and one toggle row bound to a MutableState<Boolean>. A tap goes
 * through onHeadsupPopupToggled, which updates that state and then passes the preferences,
 * context, scope, snackbar, reboot message and the key "disable_headsup_popup_enabled" to
 * onToggle. The companion function takes every dependency as a parameter, so it can be called
 * without an instance of the row.
 */
package io.github.gartano.autoexpand

import android.content.Context
import android.content.SharedPreferences
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.remember
import androidx.compose.ui.res.stringResource
import io.github.gartano.autoexpand.ui.components.AppSnackbarState
import kotlinx.coroutines.CoroutineScope

// Toggle row for the "disable heads-up popup" preference.

internal class HeadsupPopupToggleRow(
    private val prefs: SharedPreferences,
    private val context: Context,
    private val scope: CoroutineScope,
    private val rebootMsg: String,
    private val headsupPopupEnabled: MutableState<Boolean>,
    private val snackbar: AppSnackbarState,
) {
    @Composable
    operator fun ColumnScope.invoke() {
        SectionLabel(stringResource(R.string.notif_section_popups))
        val title = stringResource(R.string.disable_headsup_popup_title)
        val desc  = stringResource(R.string.disable_headsup_popup_desc)
        val checked = headsupPopupEnabled.value
        // remember keeps one lambda across recompositions while prefs, context, scope and
        // rebootMsg stay the same, so ToggleRow receives a stable callback.
        val onToggled: (Boolean) -> Unit = remember(prefs, context, scope, rebootMsg) {
            { enabled: Boolean ->
                onHeadsupPopupToggled(headsupPopupEnabled, prefs, context, scope, snackbar, rebootMsg, enabled)
            }
        }
        ToggleRow(title = title, description = desc, checked = checked, onCheckedChange = onToggled)
    }

    companion object {
        fun onHeadsupPopupToggled(
            headsupPopupEnabled: MutableState<Boolean>,
            prefs: SharedPreferences,
            context: Context,
            scope: CoroutineScope,
            snackbar: AppSnackbarState,
            rebootMsg: String,
            enabled: Boolean,
        ) {
            // The state is written before onToggle runs, so the row shows the new checked value on
            // the next recomposition.
            headsupPopupEnabled.value = enabled
            onToggle(prefs, context, scope, snackbar, rebootMsg, "disable_headsup_popup_enabled", enabled)
        }
    }
}
