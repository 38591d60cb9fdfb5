/*
 * Shows two switches, stick (trackpad) haptics and button select mode, for use inside an
 * AnimatedVisibility block. That receiver gives no column layout, so the rows are stacked in their
 * own top-aligned, start-aligned Column. Each switch follows the same path: it reads a
 * caller-owned MutableState, and a flip sets that state before calling onToggle with its own
 * preference key, the new value, the scope, the snackbar and the reboot message.
 */
package io.github.gartano.autoexpand

import android.content.Context
import android.content.SharedPreferences
import androidx.compose.animation.AnimatedVisibilityScope
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.res.stringResource
import kotlinx.coroutines.CoroutineScope
import io.github.gartano.autoexpand.ui.components.AppSnackbarState

/**
 * Keyboard section content: stick (trackpad) haptics + button select mode toggles.
 */
class KeyboardHapticsSection(
    private val prefs: SharedPreferences,
    private val context: Context,
    private val scope: CoroutineScope,
    private val rebootMsg: String,
    private val trackpadHaptics: MutableState<Boolean>,
    private val snackbar: AppSnackbarState,
    private val btnSelectMode: MutableState<Boolean>,
) {
    /**
     * Needs an AnimatedVisibilityScope receiver, so it can only be called from inside such a
     * block's content.
     */
    @Composable
    fun AnimatedVisibilityScope.Content() {
        Column(verticalArrangement = Arrangement.Top, horizontalAlignment = Alignment.Start) {
            val onTrackpadHapticsToggled = remember(prefs, context, scope, rebootMsg) {
                { enabled: Boolean ->
                    trackpadHaptics.value = enabled
                    // Local state is set before onToggle runs, so the switch shows its new
                    // position on the next recomposition whatever onToggle then does.
                    onToggle(prefs, context, scope, snackbar, rebootMsg, "trackpad_haptics_enabled", enabled)
                }
            }
            ToggleRow(
                title = stringResource(R.string.keyboard_stick_haptics_title),
                description = stringResource(R.string.keyboard_stick_haptics_desc),
                checked = trackpadHaptics.value,
                onCheckedChange = onTrackpadHapticsToggled,
            )
            val onBtnSelectModeToggled = remember(prefs, context, scope, rebootMsg) {
                { enabled: Boolean ->
                    btnSelectMode.value = enabled
                    onToggle(prefs, context, scope, snackbar, rebootMsg, "btn_selectmode_enabled", enabled)
                }
            }
            ToggleRow(
                title = stringResource(R.string.btn_selectmode_title),
                description = stringResource(R.string.btn_selectmode_desc),
                checked = btnSelectMode.value,
                onCheckedChange = onBtnSelectModeToggled,
            )
        }
    }
}
