/*
 * The app's basic widgets: text, rows, panels, dividers, buttons, switches, checks, sliders, the
 * segmented control, text fields, progress, dialogs, the screen frame with its back bar and the
 * snackbar host. Each takes its colours and type styles from AppTheme and keeps no state of its
 * own but for what a Compose control needs to draw.
 */
package io.github.gartano.autoexpand.ui.components

import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.statusBarsPadding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.text.BasicTextField
import androidx.compose.foundation.text.KeyboardOptions
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.filled.KeyboardArrowRight
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.Checkbox
import androidx.compose.material3.CheckboxDefaults
import androidx.compose.material3.Icon
import androidx.compose.material3.LinearProgressIndicator
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.Slider
import androidx.compose.material3.SliderDefaults
import androidx.compose.material3.Switch
import androidx.compose.material3.SwitchDefaults
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.SolidColor
import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.input.KeyboardType
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import androidx.compose.ui.window.Dialog
import io.github.gartano.autoexpand.ui.theme.AppTheme
import io.github.gartano.autoexpand.ui.theme.areaAccent
import kotlinx.coroutines.delay

/**
 * Thin wrapper over Material Text that takes its body style and ink colour from AppTheme. A null
 * weight keeps the weight the style already carries. The default maxLines of Int.MAX_VALUE with
 * Clip means text wraps without limit unless a caller caps it, for example maxLines = 1 with
 * Ellipsis.
 */
@Composable
fun AppText(
    text: String,
    modifier: Modifier = Modifier,
    style: TextStyle = AppTheme.type.body,
    color: Color = AppTheme.colors.ink,
    weight: FontWeight? = null,
    textAlign: TextAlign? = null,
    maxLines: Int = Int.MAX_VALUE,
    overflow: TextOverflow = TextOverflow.Clip,
) {
    Text(
        text = text,
        modifier = modifier,
        style = style,
        color = color,
        fontWeight = weight,
        textAlign = textAlign,
        maxLines = maxLines,
        overflow = overflow,
    )
}

/** A full-width 1dp divider. */
@Composable
fun Hairline(color: Color = AppTheme.colors.hairline, modifier: Modifier = Modifier) {
    // The caller's modifier comes first, so padding passed in insets the line before fillMaxWidth
    // sizes it. Because colour is the first parameter, a positional call such as Hairline(x) sets
    // the colour, not the modifier.
    Box(modifier.fillMaxWidth().height(1.dp).background(color))
}

/**
 * A null contentDescription leaves the arrow out of accessibility output. The auto-mirrored icon
 * points the other way in right-to-left layouts.
 */
@Composable
fun Chevron(modifier: Modifier = Modifier, color: Color = AppTheme.colors.muted) {
    Icon(Icons.AutoMirrored.Filled.KeyboardArrowRight, contentDescription = null, modifier = modifier, tint = color)
}

/**
 * A list row: optional leading element, the title with an optional description under it, and an
 * optional end element. The row is clickable only when onClick is given.
 */
@Composable
fun AppRow(
    title: String,
    modifier: Modifier = Modifier,
    description: String? = null,
    leading: (@Composable () -> Unit)? = null,
    end: (@Composable () -> Unit)? = null,
    onClick: (() -> Unit)? = null,
) {
    // clickable is applied before padding, so the padded area also takes taps and shows the
    // ripple. Without onClick no clickable modifier is added at all, so the row gets no ripple and
    // no click semantics.
    Row(
        modifier = (if (onClick != null) modifier.clickable(onClick = onClick) else modifier)
            .fillMaxWidth()
            .padding(horizontal = 16.dp, vertical = 12.dp),
        verticalAlignment = Alignment.CenterVertically,
    ) {
        // The 14dp gap only exists with a leading element, so rows without one start flush at the
        // 16dp padding.
        if (leading != null) {
            leading()
            Spacer(Modifier.width(14.dp))
        }
        // weight(1f) gives the text column all the width left after leading and end, which pushes
        // the end element to the right edge at its own size.
        Column(Modifier.weight(1f)) {
            AppText(title, style = AppTheme.type.body)
            // A blank description such as "  " is treated like null and adds no second line.
            if (!description.isNullOrBlank()) {
                AppText(description, style = AppTheme.type.bodySmall, color = AppTheme.colors.muted)
            }
        }
        // The 12dp gap is added only with an end element, so the text can otherwise run to the
        // padding.
        if (end != null) {
            Spacer(Modifier.width(12.dp))
            end()
        }
    }
}

/** A bordered surface that groups its content. */
@Composable
fun AppPanel(modifier: Modifier = Modifier, content: @Composable ColumnScope.() -> Unit) {
    // Order matters: clip first so the background follows the 14dp corners, then the border drawn
    // on the same shape, then horizontal padding inside the border. Vertical spacing is left to
    // the content; AppRow, for instance, pads itself by 12dp.
    val c = AppTheme.colors
    val shape = RoundedCornerShape(14.dp)
    Column(
        modifier = modifier
            .fillMaxWidth()
            .clip(shape)
            .background(c.surface)
            .border(1.dp, c.hairline, shape)
            .padding(horizontal = 16.dp),
        content = content,
    )
}

@Composable
fun AppButton(
    text: String,
    onClick: () -> Unit,
    modifier: Modifier = Modifier,
    enabled: Boolean = true,
    variant: AppButtonVariant = AppButtonVariant.Primary,
) {
    // The accent is read once here and is used only for the Primary container.
    val c = AppTheme.colors
    val accent = areaAccent()
    // All three variants share this label, so text size and weight stay the same across button
    // kinds.
    val label: @Composable () -> Unit = {
        AppText(
            text,
            style = AppTheme.type.bodySmall,
            weight = FontWeight.Medium,
            color = when {
                // The disabled check comes first, so a disabled button of any variant shows a
                // faint label. An enabled Primary label takes the background colour so it stands
                // out against the accent fill.
                !enabled -> c.faint
                variant == AppButtonVariant.Primary -> c.bg
                else -> c.ink
            },
        )
    }
    when (variant) {
        // Only Primary overrides container colours: accent when enabled, hairline when disabled.
        AppButtonVariant.Primary -> androidx.compose.material3.Button(
            onClick = onClick,
            modifier = modifier,
            enabled = enabled,
            colors = ButtonDefaults.buttonColors(containerColor = accent, disabledContainerColor = c.hairline),
        ) { label() }
        // Outline and Ghost keep Material's default container and border colours; only the label
        // colour comes from the theme.
        AppButtonVariant.Outline -> OutlinedButton(onClick = onClick, modifier = modifier, enabled = enabled) { label() }
        AppButtonVariant.Ghost -> TextButton(onClick = onClick, modifier = modifier, enabled = enabled) { label() }
    }
}

@Composable
fun AppSwitch(checked: Boolean, onCheckedChange: (Boolean) -> Unit, modifier: Modifier = Modifier) {
    val c = AppTheme.colors
    // Only the listed states are themed. Colours not set here, such as the disabled ones, stay at
    // Material's defaults.
    Switch(
        checked = checked,
        onCheckedChange = onCheckedChange,
        modifier = modifier,
        colors = SwitchDefaults.colors(
            checkedTrackColor = areaAccent(),
            checkedThumbColor = c.bg,
            uncheckedTrackColor = c.controlTrackOff,
            uncheckedThumbColor = c.muted,
            uncheckedBorderColor = c.hairlineStrong,
        ),
    )
}

@Composable
fun AppCheck(checked: Boolean, onCheckedChange: (Boolean) -> Unit, modifier: Modifier = Modifier) {
    // Only the box colours are set; the check mark keeps Material's default colour.
    Checkbox(
        checked = checked,
        onCheckedChange = onCheckedChange,
        modifier = modifier,
        colors = CheckboxDefaults.colors(checkedColor = areaAccent(), uncheckedColor = AppTheme.colors.hairlineStrong),
    )
}

@Composable
fun AppSlider(
    value: Float,
    onValueChange: (Float) -> Unit,
    modifier: Modifier = Modifier,
    valueRange: ClosedFloatingPointRange<Float> = 0f..1f,
    steps: Int = 0,
    onValueChangeFinished: (() -> Unit)? = null,
) {
    val accent = areaAccent()
    // With steps = 0 the slider is continuous. steps = n adds n stops between the ends, so 0f..1f
    // with steps = 3 snaps to 0, 0.25, 0.5, 0.75 and 1.
    Slider(
        value = value,
        onValueChange = onValueChange,
        modifier = modifier,
        valueRange = valueRange,
        steps = steps,
        onValueChangeFinished = onValueChangeFinished,
        colors = SliderDefaults.colors(
            thumbColor = accent,
            activeTrackColor = accent,
            inactiveTrackColor = AppTheme.colors.controlTrackOff,
        ),
    )
}

/** One row of segments; the segments themselves are [AppSegmentedContent]. */
@Composable
fun AppSegmented(options: List<String>, selectedIndex: Int, onSelect: (Int) -> Unit, modifier: Modifier = Modifier) {
    val c = AppTheme.colors
    // Clip and border share the 10dp shape. The 2dp inner padding matches the 2dp spacing, so
    // segments sit 2dp from the border and 2dp from each other.
    Row(
        modifier = modifier
            .clip(RoundedCornerShape(10.dp))
            .border(1.dp, c.hairline, RoundedCornerShape(10.dp))
            .padding(2.dp),
        horizontalArrangement = Arrangement.spacedBy(2.dp),
        verticalAlignment = Alignment.CenterVertically,
    ) {
        // AppSegmentedContent returns a composable lambda, and the trailing () invokes it right
        // away inside this Row with the colours read above.
        AppSegmentedContent(options, selectedIndex, onSelect, c)()
    }
}

@Composable
fun AppTextField(
    value: String,
    onValueChange: (String) -> Unit,
    modifier: Modifier = Modifier,
    label: String? = null,
    placeholder: String? = null,
    supportingText: String? = null,
    singleLine: Boolean = false,
    maxLines: Int = Int.MAX_VALUE,
    keyboardType: KeyboardType = KeyboardType.Text,
) {
    val c = AppTheme.colors
    Column(modifier) {
        // The label sits above the field and is composed only when given.
        if (label != null) AppText(label, style = AppTheme.type.label, color = c.muted)
        // BasicTextField draws no box, underline or hint of its own; all of that comes from
        // decorationBox.
        BasicTextField(
            value = value,
            onValueChange = onValueChange,
            singleLine = singleLine,
            maxLines = if (singleLine) 1 else maxLines,
            keyboardOptions = KeyboardOptions(keyboardType = keyboardType),
            textStyle = AppTheme.type.body.copy(color = c.ink),
            cursorBrush = SolidColor(areaAccent()),
            modifier = Modifier.fillMaxWidth(),
            decorationBox = { inner ->
                AppTextFieldContent(c).invoke {
                    // The placeholder shows only while the value is empty and disappears with the
                    // first typed character. inner() must still run exactly once, since it is the
                    // editable text and cursor.
                    if (value.isEmpty() && placeholder != null) {
                        AppText(placeholder, style = AppTheme.type.body, color = c.faint)
                    }
                    inner()
                }
            },
        )
        // The supporting text goes under the field in the muted small style.
        if (supportingText != null) AppText(supportingText, style = AppTheme.type.bodySmall, color = c.muted)
    }
}

@Composable
fun AppProgress(progress: Float, modifier: Modifier = Modifier) {
    // A determinate bar whose filled share of the width is progress; for example, 0.25f fills a
    // quarter.
    LinearProgressIndicator(
        progress = { progress },
        modifier = modifier.fillMaxWidth(),
        color = areaAccent(),
        trackColor = AppTheme.colors.controlTrackOff,
    )
}

/** A dialog whose one button, labelled [confirmText], closes it. */
@Composable
fun AppDialog(
    title: String,
    onDismiss: () -> Unit,
    modifier: Modifier = Modifier,
    body: String? = null,
    confirmText: String? = null,
    content: (@Composable ColumnScope.() -> Unit)? = null,
) {
    // Dialog calls onDismiss on a back press or a tap outside. The same callback is also passed
    // into the content below.
    Dialog(onDismissRequest = onDismiss) {
        // AppDialogContent builds a composable lambda from these arguments, and the trailing ()
        // invokes it inside the dialog window.
        AppDialogContent(modifier, RoundedCornerShape(18.dp), AppTheme.colors, title, body, content, confirmText, onDismiss, null, null)()
    }
}

/** A full screen with a back bar and its title above the content. */
@Composable
fun AppScreen(
    title: String,
    onBack: () -> Unit,
    modifier: Modifier = Modifier,
    content: @Composable ColumnScope.() -> Unit,
) {
    val c = AppTheme.colors
    // The background is applied before statusBarsPadding, so the colour fills behind the status
    // bar while the back bar and content start below it.
    Column(modifier.fillMaxSize().background(c.bg).statusBarsPadding()) {
        Row(
            modifier = Modifier.fillMaxWidth().padding(horizontal = 8.dp, vertical = 8.dp),
            verticalAlignment = Alignment.CenterVertically,
        ) {
            // The back control is a text button with a single-angle glyph. The title stays on one
            // line and ends in an ellipsis if it is too long.
            TextButton(onClick = onBack) { AppText("‹", style = AppTheme.type.title, color = c.ink) }
            AppText(title, style = AppTheme.type.headline, color = c.ink, maxLines = 1, overflow = TextOverflow.Ellipsis)
        }
        Hairline()
        // The content runs in this Column's scope, so it stacks under the hairline and can use
        // ColumnScope modifiers such as weight.
        content()
    }
}

/** Shows the snackbar state's message at the bottom for a few seconds after each show. */
@Composable
fun AppSnackbarHost(state: AppSnackbarState, modifier: Modifier = Modifier) {
    // With no message the host returns before the effect, so the timer exists only while a message
    // is showing.
    val message = state.message ?: return
    // Keyed on generation, so a new generation cancels the running timer and starts a fresh 4000
    // ms. A message shown at 0 s and again at 3 s with a new generation closes at 7 s. Recomposing
    // with the same generation leaves the timer running.
    LaunchedEffect(state.generation) {
        delay(4000)
        // If the host leaves composition before the delay ends, the coroutine is cancelled and
        // dismiss is not called here.
        state.dismiss()
    }
    val c = AppTheme.colors
    // The box fills the screen only to place the message at the bottom centre, 16dp in from the
    // edges.
    Box(modifier.fillMaxSize().padding(16.dp), contentAlignment = Alignment.BottomCenter) {
        // clickable comes before the inner padding, so a tap anywhere on the bubble dismisses it
        // early, before the timer ends.
        AppText(
            message,
            modifier = Modifier
                .fillMaxWidth()
                .clip(RoundedCornerShape(12.dp))
                .background(c.elevated)
                .border(1.dp, c.hairline, RoundedCornerShape(12.dp))
                .clickable { state.dismiss() }
                .padding(horizontal = 16.dp, vertical = 12.dp),
            style = AppTheme.type.bodySmall,
            color = c.ink,
        )
    }
}
