/*
 * Shows a modal consent prompt that the user must answer with yes or no. A once-per-second counter
 * held in composition state feeds ConsentGate. ConsentGate's results decide whether both buttons
 * are enabled and what count the No label shows. The chosen answer goes straight to onAnswer, and
 * closing the dialog is left to the caller.
 */
package io.github.gartano.autoexpand.ui.report

import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.platform.testTag
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp
import androidx.compose.ui.window.Dialog
import androidx.compose.ui.window.DialogProperties

import kotlinx.coroutines.delay

import io.github.gartano.autoexpand.R
import io.github.gartano.autoexpand.report.ConsentGate
import io.github.gartano.autoexpand.ui.components.AppButton
import io.github.gartano.autoexpand.ui.components.AppButtonVariant
import io.github.gartano.autoexpand.ui.components.AppText
import io.github.gartano.autoexpand.ui.components.Hairline
import io.github.gartano.autoexpand.ui.theme.AppTheme

/** Popup that cannot be dismissed by outside clicks or back. */
@Composable
fun ConsentDialog(
    onAnswer: (Boolean) -> Unit,
    modifier: Modifier = Modifier,
) {
    val colors = AppTheme.colors
    val shape = RoundedCornerShape(14.dp)

    // Held with remember so recompositions keep the count; if the dialog leaves composition and
    // comes back, the count starts again at 0.
    var elapsed by remember { mutableIntStateOf(0) }
    // Counts seconds until the buttons unlock.
    LaunchedEffect(Unit) {
        // Keyed on Unit, so the loop starts once each time the dialog enters composition. It stops
        // when elapsed reaches 5, so ConsentGate never sees a value above 5: the values run 0, 1,
        // 2, 3, 4, 5 over about five seconds.
        while (elapsed < ConsentGate.COUNTDOWN_SECONDS) {
            delay(1000)
            elapsed++
        }
    }
    // Both values are recomputed in the recomposition that each tick of elapsed triggers, so the
    // label and the enabled state follow the counter.
    val remaining = ConsentGate.remaining(elapsed)
    val enabled = ConsentGate.buttonsEnabled(elapsed)

    // Back presses and outside taps are turned off and the dismiss callback does nothing, so the
    // only way to answer is a button that calls onAnswer.
    Dialog(
        onDismissRequest = { /* not dismissible — must answer */ },
        properties = DialogProperties(dismissOnBackPress = false, dismissOnClickOutside = false),
    ) {
        // The caller's modifier is applied to this Column inside the dialog window, not to the
        // window itself; the test tag lets UI tests find the dialog.
        Column(
            modifier = modifier
                .fillMaxWidth()
                .clip(shape)
                .background(colors.elevated)
                .border(1.dp, colors.hairline, shape)
                .padding(20.dp)
                .testTag("consent_dialog"),
            verticalArrangement = Arrangement.spacedBy(14.dp),
        ) {
            AppText(
                text = stringResource(R.string.consent_title),
                style = AppTheme.type.headline,
                color = colors.ink,
            )
            AppText(
                text = stringResource(R.string.consent_body),
                style = AppTheme.type.body,
                color = colors.muted,
            )
            Hairline()
            Row(
                modifier = Modifier.fillMaxWidth(),
                horizontalArrangement = Arrangement.spacedBy(10.dp, Alignment.End),
                verticalAlignment = Alignment.CenterVertically,
            ) {
                // While remaining is positive it is passed as a format argument into consent_no,
                // so remaining 3 fills 3 into that string; at 0 or below the separate
                // consent_no_ready string is used instead.
                val noLabel = if (remaining > 0) stringResource(R.string.consent_no, remaining)
                else stringResource(R.string.consent_no_ready)
                // No and Yes share the same enabled flag, so neither answer can be chosen before
                // the other.
                AppButton(
                    text = noLabel,
                    onClick = { onAnswer(false) },
                    modifier = Modifier.testTag("consent_no"),
                    enabled = enabled,
                    variant = AppButtonVariant.Ghost,
                )
                AppButton(
                    text = stringResource(R.string.consent_yes),
                    onClick = { onAnswer(true) },
                    modifier = Modifier.testTag("consent_yes"),
                    enabled = enabled,
                    variant = AppButtonVariant.Primary,
                )
            }
        }
    }
}
