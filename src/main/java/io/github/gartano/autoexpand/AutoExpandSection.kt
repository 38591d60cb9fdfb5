/*
 * Renders the auto-expand settings group inside a caller's Column: four switches and one numeric
 * text field, each bound to a MutableState the caller owns. Every change takes the same path:
 * write the new value into that state so the UI recomposes, persist it to SharedPreferences under
 * a fixed key with apply(), then call MainActivity.makePrefsWorldReadable. The four switches also
 * launch a snackbar showing rebootMsg on the given scope, while the line-count field saves
 * silently on every keystroke.
 */
package io.github.gartano.autoexpand

import android.content.Context
import android.content.SharedPreferences
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.input.KeyboardType
import androidx.compose.ui.unit.dp
import io.github.gartano.autoexpand.ui.components.AppSnackbarState
import io.github.gartano.autoexpand.ui.components.AppTextField
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

/**
 * Holds no state of its own, so the caller must remember these MutableStates and seed them from
 * prefs, or the shown and stored values drift apart. The heads-up line field keeps only digits and
 * stores them as a string: typing "1a2" saves "12", and clearing the field saves an empty string
 * under headsup_max_lines.
 */
@Composable
internal fun ColumnScope.AutoExpandSection(
    prefs: SharedPreferences,
    context: Context,
    scope: CoroutineScope,
    rebootMsg: String,
    shadeEnabled: MutableState<Boolean>,
    snackbar: AppSnackbarState,
    headsUpEnabled: MutableState<Boolean>,
    headsUpMaxLines: MutableState<String>,
    maxLinesShade: MutableState<Boolean>,
    lockscreenEnabled: MutableState<Boolean>,
) {
    // ── SECTION: AUTO EXPAND ────────────────────────────────────────────────────
    SectionLabel(stringResource(R.string.notif_section_auto), icon = "bell.json")
    // Switch for expand_shade_enabled; turning it on and turning it off take the identical path,
    // so a change in either direction ends with the reboot snackbar.
    ToggleRow(
        title   = stringResource(R.string.expand_shade_title),
        description = stringResource(R.string.expand_shade_desc),
        checked = shadeEnabled.value,
        onCheckedChange = {
            shadeEnabled.value = it
            prefs.edit().putBoolean("expand_shade_enabled", it).apply()
            MainActivity.makePrefsWorldReadable(context)
            scope.launch {
                // Runs inside scope.launch because the click callback is not a coroutine; each
                // flip starts its own coroutine for the message.
                snackbar.show(rebootMsg)
            }
        }
    )
    // Same pattern for expand_headsup_enabled; the line-count field below is shown and editable
    // whether this switch is on or off, since nothing here hides it.
    ToggleRow(
        title   = stringResource(R.string.expand_headsup_title),
        description = stringResource(R.string.expand_headsup_desc),
        checked = headsUpEnabled.value,
        onCheckedChange = {
            headsUpEnabled.value = it
            prefs.edit().putBoolean("expand_headsup_enabled", it).apply()
            MainActivity.makePrefsWorldReadable(context)
            scope.launch {
                snackbar.show(rebootMsg)
            }
        }
    )

    // Max visible lines for heads-up notifications
    AppTextField(
        value          = headsUpMaxLines.value,
        onValueChange  = { v ->
            val digits = v.filter { it.isDigit() }
            headsUpMaxLines.value = digits
            prefs.edit().putString("headsup_max_lines", headsUpMaxLines.value).apply()
            MainActivity.makePrefsWorldReadable(context)
        },
        modifier       = Modifier
            .fillMaxWidth()
            .padding(horizontal = 16.dp, vertical = 4.dp),
        label          = stringResource(R.string.headsup_max_lines_title),
        supportingText = stringResource(R.string.headsup_max_lines_desc),
        singleLine     = true,
        keyboardType   = KeyboardType.Number,
    )

    // Limit shade notifications to the same line count
    ToggleRow(
        title   = stringResource(R.string.notif_limit_lines_title),
        description = stringResource(R.string.notif_limit_lines_desc),
        checked = maxLinesShade.value,
        onCheckedChange = {
            maxLinesShade.value = it
            prefs.edit().putBoolean("max_lines_shade_enabled", it).apply()
            MainActivity.makePrefsWorldReadable(context)
            scope.launch {
                // max_lines_shade_enabled stores only a flag, and this section offers no separate
                // count for the shade beyond the headsup_max_lines string saved by the field
                // above.
                snackbar.show(rebootMsg)
            }
        }
    )

    ToggleRow(
        title   = stringResource(R.string.expand_lockscreen_title),
        description = stringResource(R.string.expand_lockscreen_desc),
        checked = lockscreenEnabled.value,
        onCheckedChange = {
            lockscreenEnabled.value = it
            prefs.edit().putBoolean("expand_lockscreen_enabled", it).apply()
            MainActivity.makePrefsWorldReadable(context)
            scope.launch {
                // Closes the section; like the other three switches, the lockscreen one persists
                // expand_lockscreen_enabled before queuing the message.
                snackbar.show(rebootMsg)
            }
        }
    )
}
