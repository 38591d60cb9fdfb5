/*
 * Shows two steppers for the keyboard toolbar's height multiplier and its button size multiplier,
 * inside a caller's Column. Each stepper reads its value from a MutableFloatState owned by the
 * caller. A change updates that state, then passes the value to onStringPref as text under the
 * stepper's own key.
 */
package io.github.gartano.autoexpand

import android.content.Context
import android.content.SharedPreferences
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableFloatState
import androidx.compose.runtime.remember
import androidx.compose.ui.res.stringResource

/**
 * Keyboard section content: toolbar height + button size steppers.
 */
class KeyboardSizeSection(
    private val prefs: SharedPreferences,
    private val context: Context,
    private val toolbarMultiplier: MutableFloatState,
    private val buttonMultiplier: MutableFloatState,
) {
    @Composable
    fun ColumnScope.Content() {
        SectionLabel(stringResource(R.string.keyboard_section_size))
        val onToolbarChanged = remember(prefs, context) {
            { value: Float ->
                toolbarMultiplier.floatValue = value
                // The float is passed in Kotlin's string form, so 1.25f is passed as the string
                // 1.25.
                onStringPref(prefs, context, "toolbar_height_multiplier", value.toString())
            }
        }
        StepperRow(
            title = stringResource(R.string.keyboard_toolbar_height_title),
            description = stringResource(R.string.keyboard_toolbar_height_desc),
            multiplier = toolbarMultiplier.floatValue,
            onMultiplierChange = onToolbarChanged,
        )
        // Keyed only on prefs and context, since this callback uses no scope or snackbar; it stays
        // the same object across recompositions until one of them changes.
        val onBtnChanged = remember(prefs, context) {
            { value: Float ->
                buttonMultiplier.floatValue = value
                onStringPref(prefs, context, "toolbar_button_multiplier", value.toString())
            }
        }
        StepperRow(
            title = stringResource(R.string.keyboard_button_size_title),
            description = stringResource(R.string.keyboard_button_size_desc),
            multiplier = buttonMultiplier.floatValue,
            onMultiplierChange = onBtnChanged,
        )
    }
}
