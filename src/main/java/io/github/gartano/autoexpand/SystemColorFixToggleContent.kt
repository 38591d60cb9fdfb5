/*
 * Renders the colours section with a single switch for the system colour fix, whose checked value
 * comes from a caller-owned MutableState. Toggling calls the companion handler, which writes the
 * new Boolean into that state and then forwards it to prefs.onToggle with the key
 * "system_color_fix_enabled".
 */
package io.github.gartano.autoexpand

import android.content.Context
import android.content.SharedPreferences

import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.remember
import androidx.compose.ui.res.stringResource

import kotlinx.coroutines.CoroutineScope

import io.github.gartano.autoexpand.ui.components.AppSnackbarState

internal class SystemColorFixToggleContent(
    private val prefs: SharedPreferences,
    private val context: Context,
    private val scope: CoroutineScope,
    private val rebootMsg: String,
    private val systemColorFixEnabled: MutableState<Boolean>,
    private val snackbar: AppSnackbarState
) {
    companion object {
        fun onSystemColorFixToggle(
            systemColorFixEnabled: MutableState<Boolean>,
            prefs: SharedPreferences,
            context: Context,
            scope: CoroutineScope,
            snackbar: AppSnackbarState,
            rebootMsg: String,
            value: Boolean
        ) {
            // Updating the state before onToggle makes the switch reflect the choice on the next
            // recomposition, independent of what onToggle does afterwards.
            systemColorFixEnabled.value = value
            prefs.onToggle(
                context, scope, snackbar, rebootMsg,
                "system_color_fix_enabled", value
            )
        }
    }

    @Composable
    fun ColumnScope.Content() {
        SectionLabel(stringResource(R.string.sys_section_colours))

        // The cached lambda is rebuilt only when prefs, context, scope or rebootMsg changes; it
        // always forwards the row's new checked value unchanged as the value argument.
        ToggleRow(
            title = stringResource(R.string.system_color_fix_title),
            description = stringResource(R.string.system_color_fix_desc),
            checked = systemColorFixEnabled.value,
            onCheckedChange = remember(prefs, context, scope, rebootMsg) {
                { enabled: Boolean ->
                    onSystemColorFixToggle(
                        systemColorFixEnabled, prefs, context, scope, snackbar, rebootMsg, enabled
                    )
                }
            }
        )
    }
}
