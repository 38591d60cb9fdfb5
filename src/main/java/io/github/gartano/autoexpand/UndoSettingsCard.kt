/*
 * Renders the keyboard undo settings as a composable block run in a ColumnScope, using state
 * holders, preferences, a coroutine scope, a reboot message and a snackbar passed in at construction.
 * The three working toggles each write their MutableState first and then pass the same value and
 * its preference key to onToggle. The undo-button and shake rows appear only while undo is on. The
 * sensitivity slider appears only while shake undo is on and an accelerometer exists.
 */
package io.github.gartano.autoexpand

import android.content.Context
import android.content.SharedPreferences
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableFloatState
import androidx.compose.runtime.MutableState
import androidx.compose.ui.res.stringResource
import io.github.gartano.autoexpand.ui.components.AppSnackbarState
import kotlinx.coroutines.CoroutineScope

internal class UndoSettingsCard(
    private val undoEnabled: MutableState<Boolean>,
    private val undoButtonEnabled: MutableState<Boolean>,
    private val hasAccelerometer: Boolean,
    private val shakeUndoEnabled: MutableState<Boolean>,
    private val shakeSensitivity: MutableFloatState,
    private val prefs: SharedPreferences,
    private val context: Context,
    private val scope: CoroutineScope,
    private val rebootMsg: String,
    private val snackbar: AppSnackbarState,
) : @Composable (ColumnScope) -> Unit {

    private companion object {
        /** Rounds the sensitivity to one decimal place and clamps into the supported range. */
        fun applyShakeSensitivity(state: MutableFloatState, v: Float) {
            // Snaps to the nearest tenth: 0.73 becomes 7.3, rounds to 7, then gives 0.7.
            val rounded = Math.round(v * 10f) / 10f
            // Clamping after rounding pulls out-of-range input onto an end: 0.04 rounds to 0.0 and
            // becomes 0.1.
            state.floatValue = rounded.coerceIn(0.1f, 2.0f)
        }

        /** Persists the current shake sensitivity. */
        fun saveShakeSensitivityPref(
            state: MutableFloatState,
            prefs: SharedPreferences,
            context: Context,
        ) = onStringPref(prefs, context, "shake_sensitivity", state.floatValue.toString())
    }

    @Composable
    override fun invoke(columnScope: ColumnScope) {

        SectionLabel(stringResource(R.string.keyboard_section_undo))
        // The state is set before onToggle runs, so the switch and the sub-settings below follow
        // the new value on the next recomposition.
        ToggleRow(
            title = stringResource(R.string.keyboard_undo_title),
            description = stringResource(R.string.keyboard_undo_desc),
            checked = undoEnabled.value,
            onCheckedChange = {
                undoEnabled.value = it
                onToggle(prefs, context, scope, snackbar, rebootMsg, "undo_enabled", it)
            },
        )

        // Undo sub-settings (only when undo is enabled)
        if (undoEnabled.value) {
            ToggleRow(
                title = stringResource(R.string.keyboard_undo_button_title),
                description = stringResource(R.string.keyboard_undo_button_desc),
                checked = undoButtonEnabled.value,
                onCheckedChange = {
                    undoButtonEnabled.value = it
                    onToggle(prefs, context, scope, snackbar, rebootMsg, "undo_button_enabled", it)
                },
            )

            if (hasAccelerometer) {
                ToggleRow(
                    title = stringResource(R.string.keyboard_shake_title),
                    description = stringResource(R.string.keyboard_shake_desc),
                    checked = shakeUndoEnabled.value,
                    onCheckedChange = {
                        shakeUndoEnabled.value = it
                        onToggle(prefs, context, scope, snackbar, rebootMsg, "shake_undo_enabled", it)
                    },
                )
                // Hiding the slider does not reset shakeSensitivity, so a re-enabled slider shows
                // the last value.
                if (shakeUndoEnabled.value) {
                    // Dragging only updates state through applyShakeSensitivity. The preference is
                    // written once, when the drag ends, as the float's string form (for example
                    // "0.7") under shake_sensitivity. steps = 18 fits the 0.1 grid: the values 0.1
                    // to 2.0 make 20 positions, 18 of them between the ends.
                    LabeledSlider(
                        label = stringResource(
                            R.string.keyboard_shake_strength,
                            String.format("%.1f", shakeSensitivity.floatValue),
                        ),
                        description = stringResource(R.string.keyboard_shake_strength_desc),
                        value = shakeSensitivity.floatValue,
                        valueRange = 0.1f..2.0f,
                        steps = 18,
                        onValueChange = { applyShakeSensitivity(shakeSensitivity, it) },
                        onValueChangeFinished = { saveShakeSensitivityPref(shakeSensitivity, prefs, context) },
                    )
                }
            } else {
                // Without an accelerometer the row stays visible with an unavailable description.
                // It is fixed unchecked and has a no-op handler, so shake_undo_enabled is never
                // changed from here.
                ToggleRow(
                    title = stringResource(R.string.keyboard_shake_title),
                    description = stringResource(R.string.keyboard_shake_unavailable_desc),
                    checked = false,
                    onCheckedChange = {},
                )
            }
        }
    }
}
