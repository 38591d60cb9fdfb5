/*
 * Shows the back-gesture haptic switch under the swipe section and keeps its on/off value in a
 * MutableState supplied by the caller. Content draws the label and a ToggleRow checked from that
 * state. Each flip goes to the companion handler, which updates the state and then hands the value
 * to prefs.onToggle under the key "disable_back_haptic_enabled".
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

internal class BackHapticToggleContent(
    private val prefs: SharedPreferences,
    private val context: Context,
    private val scope: CoroutineScope,
    private val rebootMsg: String,
    private val backHapticEnabled: MutableState<Boolean>,
    private val snackbar: AppSnackbarState
) {
    companion object {
        fun onBackHapticToggle(
            backHapticEnabled: MutableState<Boolean>,
            prefs: SharedPreferences,
            context: Context,
            scope: CoroutineScope,
            snackbar: AppSnackbarState,
            rebootMsg: String,
            value: Boolean
        ) {
            // The state is updated first, so the switch shows the new value on the next
            // recomposition whatever onToggle then does; turning it on stores true here and passes
            // true below.
            backHapticEnabled.value = value
            prefs.onToggle(
                context, scope, snackbar, rebootMsg,
                "disable_back_haptic_enabled", value
            )
        }
    }

    @Composable
    fun ColumnScope.Content() {
        SectionLabel(
            stringResource(R.string.sys_section_swipe),
            icon = "sliders.json"
        )

        // remember caches the handler lambda and rebuilds it only when prefs, context, scope or
        // rebootMsg changes; the state and snackbar it captures are the ones present when it was
        // built.
        ToggleRow(
            title = stringResource(R.string.disable_back_haptic_title),
            description = stringResource(R.string.disable_back_haptic_desc),
            checked = backHapticEnabled.value,
            onCheckedChange = remember(prefs, context, scope, rebootMsg) {
                { enabled: Boolean ->
                    onBackHapticToggle(
                        backHapticEnabled, prefs, context, scope, snackbar, rebootMsg, enabled
                    )
                }
            }
        )
    }
}
