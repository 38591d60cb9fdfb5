/*
 * Adds the haptics section to a column: a section label and a vibration strength slider from 0 to
 * 100. Dragging only updates the shared MutableIntState, and the value reaches onStringPref as a
 * string when the drag finishes.
 */
package io.github.gartano.autoexpand

import android.content.Context
import android.content.SharedPreferences
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableIntState
import androidx.compose.runtime.remember
import androidx.compose.ui.res.stringResource

internal class VibrationStrengthSection(private val prefs: SharedPreferences, private val context: Context, private val vibStrength: MutableIntState) : @Composable (ColumnScope) -> Unit {
  @Composable
  override operator fun invoke(columnScope: ColumnScope) {
    SectionLabel(stringResource(R.string.keyboard_section_haptics))
    // A strength of 0 shows the off label instead of a number.
    val vibLabel = if (vibStrength.intValue == 0) stringResource(R.string.keyboard_vibration_off) else stringResource(R.string.keyboard_vibration_value, vibStrength.intValue)
    // With 19 steps between the ends, the range splits into 20 intervals of 5, so positions snap
    // to 0, 5, …, 100. For example, 35.0 becomes 35, and coerceIn keeps the int within 0 to 100.
    LabeledSlider(label = vibLabel, description = stringResource(R.string.keyboard_vibration_desc), value = vibStrength.intValue.toFloat(), valueRange = 0.0f..100.0f, steps = 19, onValueChange = remember { { vibStrength.intValue = it.toInt().coerceIn(0, 100) } }, onValueChangeFinished = remember(prefs, context) { { onStringPref(prefs, context, "vibration_strength", vibStrength.intValue.toString()) } })
  }
}
