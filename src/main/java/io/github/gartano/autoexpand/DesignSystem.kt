/*
 * Reusable Compose pieces for settings screens: section headers, cards closed by a divider, an
 * on/off pill, and toggle, choice, slider and stepper rows. Colors and type styles come from
 * AppTheme, and the controls themselves are the ui.components widgets. None of these composables
 * keeps state. Each row is given the current value and reports changes through a callback, so the
 * caller must store the new value and pass it back before the display changes. SettingsCard only
 * forwards to VaultCard.
 */
package io.github.gartano.autoexpand

import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import io.github.gartano.autoexpand.ui.components.AnimatedIcon
import io.github.gartano.autoexpand.ui.components.AppButton
import io.github.gartano.autoexpand.ui.components.AppButtonVariant
import io.github.gartano.autoexpand.ui.components.AppSegmented
import io.github.gartano.autoexpand.ui.components.AppSlider
import io.github.gartano.autoexpand.ui.components.AppSwitch
import io.github.gartano.autoexpand.ui.components.AppText
import io.github.gartano.autoexpand.ui.components.Hairline
import io.github.gartano.autoexpand.ui.theme.AppTheme
import io.github.gartano.autoexpand.ui.theme.areaAccent
import kotlin.math.ln
import kotlin.math.pow
import kotlin.math.roundToInt

/**
 * Draws either an icon tile or a short accent bar, then the text in upper case. When ink is true,
 * the theme ink color replaces the color argument.
 */
@Composable
fun SectionLabel(text: String, color: Color = AppTheme.colors.muted, ink: Boolean = false, icon: String? = null) {
    // This one accent color tints the icon, the tile behind it and the plain bar, so the header
    // marker matches its area.
    val a = areaAccent()
    Row(
        modifier = Modifier.padding(horizontal = 16.dp, vertical = 10.dp),
        horizontalArrangement = Arrangement.Start,
        verticalAlignment = Alignment.CenterVertically,
    ) {
        if (icon != null) {
            // The tile background is the accent at alpha 0.18 on dark themes and 0.12 on light
            // ones, which keeps the icon readable against it.
            Box(
                modifier = Modifier
                    .size(26.dp)
                    .clip(RoundedCornerShape(8.dp))
                    .background(a.copy(alpha = if (AppTheme.colors.isDark) 0.18f else 0.12f)),
                contentAlignment = Alignment.Center,
            ) {
                AnimatedIcon(icon, modifier = Modifier.size(16.dp), tint = a)
            }
        } else {
            // Without an icon, a 14 by 2 dp accent bar still marks the start of the label.
            Box(Modifier.size(width = 14.dp, height = 2.dp).background(a))
        }
        Spacer(Modifier.width(8.dp))
        AppText(
            text.uppercase(),
            style = AppTheme.type.label,
            color = if (ink) AppTheme.colors.ink else color,
        )
    }
}

/**
 * The click handler is added only when onClick is given, so cards without it get no click
 * behaviour at all. fillMaxWidth is applied after the caller's modifier.
 */
@Composable
fun VaultCard(
    modifier: Modifier = Modifier,
    onClick: (() -> Unit)? = null,
    hairline: Color = AppTheme.colors.hairline,
    content: @Composable ColumnScope.() -> Unit,
) {
    Column(
        modifier = (if (onClick != null) modifier.clickable(onClick = onClick) else modifier).fillMaxWidth(),
    ) {
        // Content sits in an inner column with 6 dp of vertical padding, and the hairline below it
        // draws the divider at the card's bottom edge.
        Column(modifier = Modifier.fillMaxWidth().padding(vertical = 6.dp), content = content)
        Hairline(hairline)
    }
}

@Composable
fun SettingsCard(modifier: Modifier = Modifier, content: @Composable ColumnScope.() -> Unit) =
    VaultCard(modifier = modifier, content = content)

@Composable
fun StatePill(active: Boolean) {
    val c = AppTheme.colors
    // The 999 dp corner radius is larger than any pill height, so both ends are always fully
    // round.
    AppText(
        text = stringResource(if (active) R.string.common_on else R.string.common_off),
        modifier = Modifier
            .clip(RoundedCornerShape(999.dp))
            .border(1.dp, c.hairline, RoundedCornerShape(999.dp))
            .padding(horizontal = 10.dp, vertical = 4.dp),
        style = AppTheme.type.label,
        color = if (active) c.ink else c.muted,
    )
}

@Composable
fun ToggleRow(title: String, description: String, checked: Boolean, onCheckedChange: (Boolean) -> Unit) {
    // Tapping anywhere on the row sends the negated checked value, so the row behaves the same as
    // tapping the switch itself.
    Row(
        modifier = Modifier
            .fillMaxWidth()
            .clickable { onCheckedChange(!checked) }
            .padding(horizontal = 16.dp, vertical = 12.dp),
        horizontalArrangement = Arrangement.Start,
        verticalAlignment = Alignment.CenterVertically,
    ) {
        Column(modifier = Modifier.weight(1f)) {
            AppText(title, style = AppTheme.type.body)
            // A blank description is left out, so the row shrinks to just its title.
            if (description.isNotBlank())
                AppText(description, style = AppTheme.type.bodySmall, color = AppTheme.colors.muted)
        }
        Spacer(Modifier.width(16.dp))
        AppSwitch(checked = checked, onCheckedChange = onCheckedChange)
    }
}

/**
 * The suffix is added only to the displayed labels, while onSelect always receives the raw option
 * string.
 */
@Composable
fun ChoiceRow(title: String, options: List<String>, selected: String, onSelect: (String) -> Unit, suffix: String = "") {
    Column(modifier = Modifier.fillMaxWidth().padding(horizontal = 16.dp, vertical = 10.dp)) {
        AppText(title, style = AppTheme.type.body)
        Spacer(Modifier.width(8.dp))
        val labels = options.map { it + suffix }
        // If selected is not in options, indexOf returns -1, which is raised to 0. The first
        // segment then shows as selected, but onSelect is not called.
        val index = options.indexOf(selected).coerceAtLeast(0)
        // The segment index is mapped back to its option, and an index with no matching option is
        // ignored.
        AppSegmented(labels, index, onSelect = { options.getOrNull(it)?.let(onSelect) }, modifier = Modifier.padding(top = 8.dp))
    }
}

@Composable
fun LabeledSlider(
    label: String,
    description: String,
    value: Float,
    valueRange: ClosedFloatingPointRange<Float>,
    steps: Int,
    onValueChange: (Float) -> Unit,
    onValueChangeFinished: () -> Unit,
) {
    Column(modifier = Modifier.padding(horizontal = 16.dp, vertical = 8.dp)) {
        AppText(label, style = AppTheme.type.body)
        // Unlike the other rows, the description is drawn even when it is blank.
        AppText(description, style = AppTheme.type.bodySmall, color = AppTheme.colors.muted)
        Spacer(Modifier.width(4.dp))
        AppSlider(value = value, onValueChange = onValueChange, valueRange = valueRange, steps = steps, onValueChangeFinished = onValueChangeFinished)
    }
}

@Composable
fun StepperRow(title: String, description: String, multiplier: Float, onMultiplierChange: (Float) -> Unit) {
    // Work in an integer step space: exponent = clamp(round(10 * log2(m)), -10, 10); value = 2^(step/10).
    val safe = if (multiplier <= 0f || multiplier.isInfinite() || multiplier.isNaN()) 1f else multiplier
    // For example, a multiplier of 1.5 gives log2 of about 0.585, times 10 is 5.85, which rounds
    // to step +6. Zero, negative, infinite and NaN values are treated as 1, which is step 0.
    val step = (ln(safe.toDouble()) / ln(2.0) * 10.0).roundToInt().coerceIn(-10, 10)
    // The new step is clamped again, so the multiplier passed on always stays between 2^-1 = 0.5
    // and 2^1 = 2.0. For example, step 7 gives about 1.6245.
    fun applyStep(newStep: Int) {
        val clamped = newStep.coerceIn(-10, 10)
        val newM = 2.0.pow(clamped / 10.0).toFloat()
        onMultiplierChange(newM)
    }
    Column(modifier = Modifier.padding(horizontal = 16.dp, vertical = 8.dp)) {
        // The heading shows the incoming multiplier to two decimals, not the value rounded to a
        // step, so a value between steps appears exactly as given.
        AppText(stringResource(R.string.stepper_value, title, String.format("%.2f", multiplier)), style = AppTheme.type.body)
        if (description.isNotBlank())
            AppText(description, style = AppTheme.type.bodySmall, color = AppTheme.colors.muted)
        Row(modifier = Modifier.padding(top = 10.dp), horizontalArrangement = Arrangement.spacedBy(12.dp), verticalAlignment = Alignment.CenterVertically) {
            // The minus button is disabled at step -10 and the plus button at +10, so neither can
            // push past the ends of the range.
            AppButton(text = "−", onClick = { applyStep(step - 1) }, enabled = step > -10, variant = AppButtonVariant.Outline)
            // Positive steps get an explicit plus sign, while zero and negative steps are shown as
            // they are.
            AppText(
                text = if (step > 0) "+$step" else "$step",
                modifier = Modifier.width(48.dp),
                style = AppTheme.type.numeric,
                textAlign = TextAlign.Center,
            )
            AppButton(text = "+", onClick = { applyStep(step + 1) }, enabled = step < 10, variant = AppButtonVariant.Outline)
        }
    }
}
