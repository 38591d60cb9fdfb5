/*
 * What the keyboard page's buttons card (SettingsCardContent) reads from its context parameter:
 * the preferences, context, coroutine scope, snackbar and reboot message, and the holders of the
 * card's toggles and fields. The option blocks the card shows under a switched-on feature are here
 * too; each hands the scope's pieces to the section class that draws it.
 */
package io.github.gartano.autoexpand

import android.content.Context
import android.content.SharedPreferences
import androidx.compose.animation.AnimatedVisibilityScope
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.height
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import io.github.gartano.autoexpand.ui.components.AppSnackbarState
import kotlinx.coroutines.CoroutineScope

/**
 * Carries no behaviour of its own. It is built inline, without remember, by the keyboard page each
 * time that page composes. Each option block below is an AnimatedVisibilityScope extension that
 * also needs a SettingsScope in context, so it can only be called inside an AnimatedVisibility
 * content lambda within SettingsCardContent. The blocks take their holders as arguments even
 * though the scope already holds the same ones.
 */
internal class SettingsScope(
    val prefs: SharedPreferences,
    val context: Context,
    val coroutineScope: CoroutineScope,
    val rebootMessage: String,
    val snackbar: AppSnackbarState,
    val btnClipboardEnabled: MutableState<Boolean>,
    val clipFullText: MutableState<Boolean>,
    val clipImages: MutableState<Boolean>,
    val clipImgMaxEntries: MutableState<String>,
    val clipImgMaxMb: MutableState<String>,
    val shotCapture: MutableState<Boolean>,
    val shotToClipboard: MutableState<Boolean>,
    val clipboardMaxEntries: MutableState<String>,
    val btnPasteEnabled: MutableState<Boolean>,
    val btnSelectAllEnabled: MutableState<Boolean>,
    val btnCursorEnabled: MutableState<Boolean>,
    val btnTrackpadEnabled: MutableState<Boolean>,
    val trackpadHaptics: MutableState<Boolean>,
    val btnSelectMode: MutableState<Boolean>,
    val btnShortcutEnabled: MutableState<Boolean>,
    val shortcut1: MutableState<String>,
    val shortcut2: MutableState<String>,
)

/** The gap after an option block. */
@Composable
internal fun SettingsSpacer() = Spacer(Modifier.height(8.dp))

/**
 * Inside with, a bare this would be the ClipImageLimitsContent object, so the label selects the
 * animated-visibility receiver to pass to invoke.
 */
context(scope: SettingsScope)
@Composable
internal fun AnimatedVisibilityScope.ClipImagesOptions(maxEntries: MutableState<String>, clipImgMaxMb: MutableState<String>) =
    with(ClipImageLimitsContent(scope.prefs, scope.context, maxEntries, clipImgMaxMb)) { this@ClipImagesOptions.invoke() }

/**
 * No with is used here, so this is already the AnimatedVisibilityScope. Like a toggle, it is given
 * the coroutine scope, reboot message and snackbar.
 */
context(scope: SettingsScope)
@Composable
internal fun AnimatedVisibilityScope.ShotToClipboardOptions(shotToClipboard: MutableState<Boolean>) =
    ShotToClipboardRow(scope.prefs, scope.context, scope.coroutineScope, scope.rebootMessage, shotToClipboard, scope.snackbar)(this)

/**
 * Gets only the preferences, the context and the one holder, with no snackbar or reboot message.
 */
context(scope: SettingsScope)
@Composable
internal fun AnimatedVisibilityScope.ClipboardMaxEntriesOptions(maxEntries: MutableState<String>) =
    ClipboardMaxEntriesField(scope.prefs, scope.context, maxEntries)(this)

/**
 * The argument order puts the snackbar before btnSelectMode, unlike the other calls here.
 */
context(scope: SettingsScope)
@Composable
internal fun AnimatedVisibilityScope.TrackpadHapticsOptions(trackpadHaptics: MutableState<Boolean>, btnSelectMode: MutableState<Boolean>) =
    with(KeyboardHapticsSection(scope.prefs, scope.context, scope.coroutineScope, scope.rebootMessage, trackpadHaptics, scope.snackbar, btnSelectMode)) {
        // The label makes Content run on the animated-visibility receiver rather than on the
        // section object that with introduced.
        this@TrackpadHapticsOptions.Content()
    }

/**
 * Like ClipImagesOptions, it uses the label because with makes the fields object the bare this.
 */
context(scope: SettingsScope)
@Composable
internal fun AnimatedVisibilityScope.ShortcutOptions(shortcut1: MutableState<String>, shortcut2: MutableState<String>) =
    with(ShortcutFieldsContent(scope.prefs, scope.context, shortcut1, shortcut2)) { this@ShortcutOptions.invoke() }
