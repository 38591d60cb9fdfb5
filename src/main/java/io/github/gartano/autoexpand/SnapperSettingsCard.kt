/*
 * The Snapper page ("snapper"): the master switch, how a shot is started (method), the side of
 * the edge button, double tap, the history limit, screenshot-to-clipboard (ShotToClipboardRow,
 * shown while the Snapper is on) and a row that opens the history screen (SnapHistoryActivity).
 * Each change is saved under its key: "snapper_enabled", "snapper_method",
 * "snapper_button_side", "snapper_double_tap", "snapper_history_limit",
 * "shot_to_clipboard_enabled".
 */
package io.github.gartano.autoexpand

import android.content.Context
import android.content.Intent
import android.content.SharedPreferences
import androidx.compose.animation.AnimatedVisibility
import androidx.compose.foundation.layout.padding
import androidx.compose.runtime.Composable
import androidx.compose.runtime.Composer
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp
import io.github.gartano.autoexpand.ui.components.AppRow
import io.github.gartano.autoexpand.ui.components.AppSnackbarState
import io.github.gartano.autoexpand.ui.components.AppTextField
import kotlinx.coroutines.CoroutineScope

/**
 * Renders two cards from caller-owned states. Each handler updates its state first and then hands
 * the key and new value to onToggle or onStringPref. Both prefs and states come from the caller,
 * so the caller must seed the states from those prefs.
 */
@Composable
internal fun SnapperSettingsCard(
    prefs: SharedPreferences,
    context: Context,
    scope: CoroutineScope,
    snackbar: AppSnackbarState,
    rebootMsg: String,
    masterEnabled: MutableState<Boolean>,
    method: MutableState<String>,
    buttonSide: MutableState<String>,
    doubleTap: MutableState<Boolean>,
    histLimit: MutableState<String>,
    shotToClipboard: MutableState<Boolean>,
) {
    SettingsCard {
        // Besides the state and the pref, the master switch starts or stops SnapperService at
        // once, so the service follows the switch without waiting for a reboot.
        ToggleRow(stringResource(R.string.snapper_enable_title), stringResource(R.string.snapper_enable_desc), masterEnabled.value) {
            masterEnabled.value = it
            prefs.onToggle(context, scope, snackbar, rebootMsg, "snapper_enabled", it)
            val service = Intent(context, SnapperService::class.java)
            if (it) context.startService(service) else context.stopService(service)
        }
        // The restart entry reads a missing method as "", and this row shows that as "button". The
        // "" stays stored until a choice is made.
        ChoiceRow(stringResource(R.string.snapper_method_title), listOf("button", "intent"), method.value.ifEmpty { "button" }, {
            method.value = it
            onStringPref(prefs, context, "snapper_method", it)
        })
        // Same handling as the method row: an empty stored side shows as "right" but is not
        // written until picked.
        ChoiceRow(stringResource(R.string.snapper_side_title), listOf("left", "right"), buttonSide.value.ifEmpty { "right" }, {
            buttonSide.value = it
            onStringPref(prefs, context, "snapper_button_side", it)
        })
        ToggleRow(stringResource(R.string.snapper_double_tap_title), stringResource(R.string.snapper_double_tap_desc), doubleTap.value) {
            doubleTap.value = it
            prefs.onToggle(context, scope, snackbar, rebootMsg, "snapper_double_tap", it)
        }
        // Only digits reach the state and the pref. Typing "2a5" stores "25", and "007" stays
        // "007". Clearing the field stores "", and the placeholder "20" is then shown but never
        // saved.
        AppTextField(
            value = histLimit.value,
            onValueChange = { v ->
                val digits = v.filter { it.isDigit() }
                histLimit.value = digits
                onStringPref(prefs, context, "snapper_history_limit", digits)
            },
            modifier = Modifier.padding(horizontal = 16.dp, vertical = 8.dp),
            label = stringResource(R.string.snapper_history_limit_title),
            placeholder = "20",
            singleLine = true,
        )
    }
    SettingsCard {
        // The clipboard row shows only while the master switch is on. Hiding it leaves its stored
        // value as it was.
        AnimatedVisibility(visible = masterEnabled.value) {
            // ShotToClipboardRow returns a function, which is invoked here with the
            // AnimatedVisibility scope.
            ShotToClipboardRow(prefs, context, scope, rebootMsg, shotToClipboard, snackbar)(this)
        }
        // FLAG_ACTIVITY_NEW_TASK lets the history screen start from a context that is not an
        // Activity.
        AppRow(
            title = stringResource(R.string.snapper_history_title),
            description = stringResource(R.string.snapper_history_desc),
            end = SnapperSettingsCardSlots.chevron,
            onClick = { context.startActivity(Intent(context, SnapHistoryActivity::class.java).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)) },
        )
    }
}

/** The restart entry the Java glue (ComposeIntBinder) calls: the card on the app's own prefs. */
@Suppress("UNCHECKED_CAST")
fun SnapperSettingsCardRestart(changed: Int, composer: Composer, force: Int) {
    // Builds the card from the app's private prefs and invokes it directly on the given composer
    // with bit 1 set in changed.
    val card: @Composable () -> Unit = {
        val context = LocalContext.current
        val prefs = remember { context.getSharedPreferences(MainActivity.PREFS, Context.MODE_PRIVATE) }
        val states = remember {
            // A missing boolean key reads as false.
            fun bool(key: String) = mutableStateOf(prefs.getBoolean(key, false))
            // A missing or null string reads as "", which the rows above map to their shown
            // defaults.
            fun text(key: String) = mutableStateOf(prefs.getString(key, "") ?: "")
            // The casts below pick by index from this order, and they are unchecked. Reordering
            // the list would fail only when a value is later read as the wrong type.
            listOf(bool("snapper_enabled"), text("snapper_method"), text("snapper_button_side"),
                bool("snapper_double_tap"), text("snapper_history_limit"), bool("shot_to_clipboard_enabled"))
        }
        SnapperSettingsCard(
            prefs, context, rememberCoroutineScope(), remember { AppSnackbarState() }, context.getString(R.string.reboot_required),
            states[0] as MutableState<Boolean>, states[1] as MutableState<String>, states[2] as MutableState<String>,
            states[3] as MutableState<Boolean>, states[4] as MutableState<String>, states[5] as MutableState<Boolean>,
        )
    }
    (card as (Composer, Int) -> Unit).invoke(composer, changed or 1)
}

/**
 * Inverts the single state it is given.
 */
fun onSnapperSettingsToggle(state: MutableState<Boolean>) { state.value = !state.value }

/**
 * Flips each state on its own. Two equal states stay equal; two different states stay different.
 */
fun toggleSnapperStates(first: MutableState<Boolean>, second: MutableState<Boolean>) {
    first.value = !first.value
    second.value = !second.value
}
