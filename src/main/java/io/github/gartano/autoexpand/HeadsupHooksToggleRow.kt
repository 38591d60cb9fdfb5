/*
 * Renders the advanced section label and a toggle bound to disableHeadsupHooks. It follows the
 * same path as the popup toggle: the remembered callback calls onHeadsupHooksToggled, which writes
 * the state and then calls onToggle with the key "disable_headsup_hooks_enabled". Only the label
 * colour, the string resources and the preference key differ from the popup row.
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
import io.github.gartano.autoexpand.ui.theme.AppTheme
import kotlinx.coroutines.CoroutineScope

// Toggle row for the "disable heads-up hooks" preference, shown under the advanced section.

internal class HeadsupHooksToggleRow(
    private val prefs: SharedPreferences,
    private val context: Context,
    private val scope: CoroutineScope,
    private val rebootMsg: String,
    private val disableHeadsupHooks: MutableState<Boolean>,
    private val snackbar: AppSnackbarState,
) {
    @Composable
    operator fun ColumnScope.invoke() {
        // This label overrides SectionLabel's colour with AppTheme.colors.ink, while the other
        // SectionLabel calls here use its default.
        SectionLabel(
            stringResource(R.string.notif_section_advanced),
            color = AppTheme.colors.ink,
        )
        val title = stringResource(R.string.disable_headsup_hooks_title)
        val desc  = stringResource(R.string.disable_headsup_hooks_desc)
        // Reading .value during composition subscribes this row to the state, so the write in
        // onHeadsupHooksToggled triggers recomposition.
        val checked = disableHeadsupHooks.value
        val onToggled: (Boolean) -> Unit = remember(prefs, context, scope, rebootMsg) {
            { enabled: Boolean ->
                onHeadsupHooksToggled(disableHeadsupHooks, prefs, context, scope, snackbar, rebootMsg, enabled)
            }
        }
        ToggleRow(title = title, description = desc, checked = checked, onCheckedChange = onToggled)
    }

    companion object {
        fun onHeadsupHooksToggled(
            disableHeadsupHooks: MutableState<Boolean>,
            prefs: SharedPreferences,
            context: Context,
            scope: CoroutineScope,
            snackbar: AppSnackbarState,
            rebootMsg: String,
            enabled: Boolean,
        ) {
            // The key string must match whatever reads the preference elsewhere, since onToggle
            // receives it unchanged.
            disableHeadsupHooks.value = enabled
            onToggle(prefs, context, scope, snackbar, rebootMsg, "disable_headsup_hooks_enabled", enabled)
        }
    }
}
