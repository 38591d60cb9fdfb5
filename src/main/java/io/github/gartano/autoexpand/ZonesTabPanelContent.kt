/*
 * Builds the Zones tab panel as a composable lambda that the caller runs inside its own column
 * scope. The caller holds all state: the enabled flag, the preview flag and both width percents
 * arrive as parameters, and every change goes back through the matching callback. While preview is
 * off, one outline button asks to turn it on. Once it is on, two labelled sliders and a save
 * button take its place.
 */
package io.github.gartano.autoexpand

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp
import io.github.gartano.autoexpand.ui.components.AppButton
import io.github.gartano.autoexpand.ui.components.AppButtonVariant
import io.github.gartano.autoexpand.ui.components.AppSlider
import io.github.gartano.autoexpand.ui.components.AppText
import io.github.gartano.autoexpand.ui.components.Hairline
import io.github.gartano.autoexpand.ui.theme.AppTheme

/** Panel body for the Zones tab: master toggle plus optional width preview sliders. */
fun ZonesTabPanelContent(
    zonesEnabled: Boolean,
    onEnabledChange: (Boolean) -> Unit,
    zonesPreviewActive: Boolean,
    onPreviewActiveChange: (Boolean) -> Unit,
    zonesLeftPct: Int,
    onLeftPctChange: (Int) -> Unit,
    zonesRightPct: Int,
    onRightPctChange: (Int) -> Unit,
    onPreviewDone: () -> Unit,
): @Composable ColumnScope.() -> Unit = {
    Column(modifier = Modifier.padding(vertical = 4.dp)) {
        SectionLabel(
            text = stringResource(R.string.home_zones_title),
            icon = "tap.json",
        )
        ToggleRow(
            title = stringResource(R.string.zones_master_title),
            description = stringResource(R.string.zones_master_desc),
            checked = zonesEnabled,
            onCheckedChange = onEnabledChange,
        )
        // A thin divider between the master toggle and the preview area, inset 16dp on each side.
        Hairline(modifier = Modifier.padding(horizontal = 16.dp))
        // The caller's preview flag picks the layout. This code only ever sets the flag to true,
        // so leaving preview mode is up to the caller.
        if (!zonesPreviewActive) {
            AppButton(
                text = stringResource(R.string.zones_preview_button),
                onClick = remember(onPreviewActiveChange) { { onPreviewActiveChange(true) } },
                modifier = Modifier
                    .fillMaxWidth()
                    .padding(horizontal = 16.dp, vertical = 4.dp),
                variant = AppButtonVariant.Outline,
            )
        } else {
            Column(
                modifier = Modifier.padding(horizontal = 16.dp, vertical = 8.dp),
                verticalArrangement = Arrangement.spacedBy(4.dp),
                horizontalAlignment = Alignment.Start,
            ) {
                // The label is formatted from the string resource with the current left percent,
                // so it follows the slider as the caller feeds the new value back.
                AppText(
                    text = stringResource(R.string.zones_left_width, zonesLeftPct),
                    style = AppTheme.type.body,
                    color = AppTheme.colors.ink,
                )
                // The range 10..50 with 39 steps gives 41 stops, one per whole percent, so a drag
                // landing on 27.0 sends 27. The toInt call truncates toward zero, and coerceIn
                // clamps anything outside the range. Nothing runs when a drag ends because every
                // move already reports its value.
                AppSlider(
                    value = zonesLeftPct.toFloat(),
                    // Slider reports floats; widths are whole percents kept within 10..50
                    onValueChange = remember(onLeftPctChange) {
                        { value: Float -> onLeftPctChange(value.toInt().coerceIn(10, 50)) }
                    },
                    valueRange = 10f..50f,
                    steps = 39,
                    onValueChangeFinished = remember { {} },
                )
                AppText(
                    text = stringResource(R.string.zones_right_width, zonesRightPct),
                    style = AppTheme.type.body,
                    color = AppTheme.colors.ink,
                )
                // Works like the left slider for the right width, with the same 41 stops and the
                // same clamping, and it reports through the right-width callback.
                AppSlider(
                    value = zonesRightPct.toFloat(),
                    onValueChange = remember(onRightPctChange) {
                        { value: Float -> onRightPctChange(value.toInt().coerceIn(10, 50)) }
                    },
                    valueRange = 10f..50f,
                    steps = 39,
                    onValueChangeFinished = remember { {} },
                )
                // Hands onPreviewDone straight to the button. No remember wrapper is needed
                // because no new lambda is built here.
                AppButton(
                    text = stringResource(R.string.zones_save_sizes),
                    onClick = onPreviewDone,
                    modifier = Modifier.fillMaxWidth(),
                )
            }
        }
    }
}
