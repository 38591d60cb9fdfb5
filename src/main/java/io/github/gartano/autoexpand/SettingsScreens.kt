/*
 * The handlers that every settings page shares: a switch or a text field saves its value under its
 * key, then the module's prefs file is rewritten and made readable, the hooked processes are told
 * through a broadcast, and a switch shows the reboot snackbar.
 */
package io.github.gartano.autoexpand

import android.content.Context
import android.content.SharedPreferences
import androidx.compose.runtime.MutableState
import io.github.gartano.autoexpand.report.ConsentState
import io.github.gartano.autoexpand.report.ReportController
import io.github.gartano.autoexpand.ui.components.AppSnackbarState
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

fun SharedPreferences.onToggle(
    context: Context,
    scope: CoroutineScope,
    snackbar: AppSnackbarState,
    rebootMessage: String,
    key: String,
    checked: Boolean,
) {
    edit().putBoolean(key, checked).apply()
    MainActivity.writePrefsFile(context)
    MainActivity.makePrefsWorldReadable(context)
    MainActivity.broadcastPref(context, key, checked.toString())
    scope.launch { snackbar.show(rebootMessage) }
}

@JvmName("onToggleFor")
fun onToggle(
    prefs: SharedPreferences,
    context: Context,
    scope: CoroutineScope,
    snackbar: AppSnackbarState,
    rebootMessage: String,
    key: String,
    checked: Boolean,
) = prefs.onToggle(context, scope, snackbar, rebootMessage, key, checked)

fun onStringPref(prefs: SharedPreferences, context: Context, key: String, value: String) {
    prefs.edit().putString(key, value).apply()
    MainActivity.writePrefsFile(context)
    MainActivity.broadcastPref(context, key, value)
}

/** The consent prompt's answer: the controller stores it, the page's consent mirrors it, the prompt closes. */
fun onReportToggled(
    reportController: ReportController,
    reportConsent: MutableState<ConsentState?>,
    showConsent: MutableState<Boolean>,
    allow: Boolean,
) {
    reportController.setConsent(allow)
    reportConsent.value = if (allow) ConsentState.YES else ConsentState.NO
    showConsent.value = false
}

// The open/close/toggle actions the Java glue (MutableStateAction) calls on a settings flag.
fun onSettingsToggle(state: MutableState<Boolean>): Any = Unit.also { state.value = !state.value }
fun onSettingsOpen(state: MutableState<Boolean>): Any = Unit.also { state.value = true }
fun onSettingsClose(state: MutableState<Boolean>): Any = Unit.also { state.value = false }
