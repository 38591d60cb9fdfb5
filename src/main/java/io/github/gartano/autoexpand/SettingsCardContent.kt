/*
 * Renders the keyboard-buttons section of the settings screen as a column of toggle rows, whose
 * checked states come from holders supplied by a SettingsScope context parameter. Each toggle's
 * change handler first writes the new value into its holder, so the row and any dependent option
 * block update on the next recomposition. It then passes the preference key and value to
 * prefs.onToggle, along with the context, coroutine scope, snackbar and reboot message. Dependent
 * option blocks sit inside AnimatedVisibility and animate in or out as their controlling holder
 * flips.
 */
package io.github.gartano.autoexpand

import androidx.compose.animation.AnimatedVisibility
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.runtime.Composable
import androidx.compose.ui.res.stringResource

/**
 * Keyboard Buttons card.
 *
 * Shows every keyboard toggle (clipboard, full text, clip-images, screenshot,
 * paste, select-all, cursor, trackpad, shortcut) plus their per-feature option
 * rows, each shown only while its feature is enabled.
 */
context(scope: SettingsScope)
/**
 * This must be called from inside a Column with a SettingsScope available as context. The scope
 * owns every holder read below, so two callers sharing one scope see the same toggle state.
 */
@Composable
internal fun ColumnScope.SettingsCardContent() {
    // Each holder is pulled out of the scope once into a local, so the rows below can refer to it
    // by a short name. These locals point at the same holders as the scope, and every read goes
    // through .value at use time.
    val prefs = scope.prefs
    val context = scope.context
    val coroutineScope = scope.coroutineScope
    val rebootMessage = scope.rebootMessage
    val btnClipboardEnabled = scope.btnClipboardEnabled
    val snackbar = scope.snackbar
    val clipFullText = scope.clipFullText
    val clipImages = scope.clipImages
    val clipImgMaxEntries = scope.clipImgMaxEntries
    val clipImgMaxMb = scope.clipImgMaxMb
    val shotCapture = scope.shotCapture
    val shotToClipboard = scope.shotToClipboard
    val clipboardMaxEntries = scope.clipboardMaxEntries
    val btnPasteEnabled = scope.btnPasteEnabled
    val btnSelectAllEnabled = scope.btnSelectAllEnabled
    val btnCursorEnabled = scope.btnCursorEnabled
    val btnTrackpadEnabled = scope.btnTrackpadEnabled
    val trackpadHaptics = scope.trackpadHaptics
    val btnSelectMode = scope.btnSelectMode
    val btnShortcutEnabled = scope.btnShortcutEnabled
    val shortcut1 = scope.shortcut1
    val shortcut2 = scope.shortcut2

    // Header row for the whole card; every row below follows it in top-to-bottom order.
    SectionLabel(stringResource(R.string.keyboard_buttons_title))

    // ── Clipboard manager
    ToggleRow(
        title = stringResource(R.string.btn_clipboard_title),
        description = stringResource(R.string.btn_clipboard_desc),
        checked = btnClipboardEnabled.value,
        onCheckedChange = { checked ->
            btnClipboardEnabled.value = checked
            prefs.onToggle(context, coroutineScope, snackbar, rebootMessage, "btn_clipboard_enabled", checked)
        },
    )

    // Clipboard full-text mode toggle
    ToggleRow(
        title = stringResource(R.string.keyboard_full_text_title),
        description = stringResource(R.string.keyboard_full_text_desc),
        checked = clipFullText.value,
        onCheckedChange = { checked ->
            clipFullText.value = checked
            prefs.onToggle(context, coroutineScope, snackbar, rebootMessage, "clip_full_text_enabled", checked)
        },
    )

    // Clipboard image support toggle
    ToggleRow(
        title = stringResource(R.string.keyboard_images_title),
        description = stringResource(R.string.keyboard_images_desc),
        checked = clipImages.value,
        onCheckedChange = { checked ->
            clipImages.value = checked
            prefs.onToggle(context, coroutineScope, snackbar, rebootMessage, "clip_images_enabled", checked)
        },
    )

    // Image clipboard limits — only shown when images in clipboard is enabled
    AnimatedVisibility(visible = clipImages.value) {
        // Both image limits render only while clipImages is true. Turning images off hides them,
        // but nothing here changes clipImgMaxEntries or clipImgMaxMb, so their last values show
        // again when images are re-enabled.
        ClipImagesOptions(
            maxEntries = clipImgMaxEntries,
            clipImgMaxMb = clipImgMaxMb,
        )
        // The spacer sits inside the animated block, so the gap before the screenshot toggle
        // collapses together with the image options.
        SettingsSpacer()
    }

    // Screenshot capture button toggle
    ToggleRow(
        title = stringResource(R.string.keyboard_screenshot_title),
        description = stringResource(R.string.keyboard_screenshot_desc),
        checked = shotCapture.value,
        onCheckedChange = { checked ->
            shotCapture.value = checked
            prefs.onToggle(context, coroutineScope, snackbar, rebootMessage, "shot_capture_enabled", checked)
        },
    )
    // The screenshot-to-clipboard choice appears only while screenshot capture is on. It receives
    // the holder itself rather than its current value.
    AnimatedVisibility(visible = shotCapture.value) {
        ShotToClipboardOptions(shotToClipboard = shotToClipboard)
    }

    // Max clipboard entries — only shown when clipboard manager is on
    AnimatedVisibility(visible = btnClipboardEnabled.value) {
        // Visibility follows btnClipboardEnabled, the first toggle in the card, even though this
        // block renders below the screenshot rows. Switching the clipboard manager off hides this
        // limit.
        ClipboardMaxEntriesOptions(maxEntries = clipboardMaxEntries)
    }

    // Paste button toggle
    ToggleRow(
        title = stringResource(R.string.keyboard_paste_title),
        description = stringResource(R.string.keyboard_paste_desc),
        checked = btnPasteEnabled.value,
        onCheckedChange = { checked ->
            btnPasteEnabled.value = checked
            prefs.onToggle(context, coroutineScope, snackbar, rebootMessage, "btn_paste_enabled", checked)
        },
    )

    // Select all button toggle
    ToggleRow(
        title = stringResource(R.string.btn_selectall_title),
        description = stringResource(R.string.btn_selectall_desc),
        checked = btnSelectAllEnabled.value,
        onCheckedChange = { checked ->
            btnSelectAllEnabled.value = checked
            prefs.onToggle(context, coroutineScope, snackbar, rebootMessage, "btn_selectall_enabled", checked)
        },
    )

    // Cursor button toggle
    ToggleRow(
        title = stringResource(R.string.btn_cursor_title),
        description = stringResource(R.string.btn_cursor_desc),
        checked = btnCursorEnabled.value,
        onCheckedChange = { checked ->
            btnCursorEnabled.value = checked
            prefs.onToggle(context, coroutineScope, snackbar, rebootMessage, "btn_cursor_enabled", checked)
        },
    )

    // Trackpad mode toggle
    ToggleRow(
        title = stringResource(R.string.keyboard_trackpad_title),
        description = stringResource(R.string.keyboard_trackpad_desc),
        checked = btnTrackpadEnabled.value,
        onCheckedChange = { checked ->
            btnTrackpadEnabled.value = checked
            prefs.onToggle(context, coroutineScope, snackbar, rebootMessage, "btn_trackpad_enabled", checked)
        },
    )
    // Trackpad sub-options — only visible when trackpad mode is on
    AnimatedVisibility(visible = btnTrackpadEnabled.value) {
        // Both haptics and btnSelectMode depend on trackpad mode. While it is off, neither option
        // is visible, whatever their stored values.
        TrackpadHapticsOptions(
            trackpadHaptics = trackpadHaptics,
            btnSelectMode = btnSelectMode,
        )
    }

    // Shortcut button toggle
    ToggleRow(
        title = stringResource(R.string.btn_shortcut_title),
        description = stringResource(R.string.btn_shortcut_desc),
        checked = btnShortcutEnabled.value,
        onCheckedChange = { checked ->
            btnShortcutEnabled.value = checked
            prefs.onToggle(context, coroutineScope, snackbar, rebootMessage, "btn_shortcut_enabled", checked)
        },
    )
    // Shortcut fields — only shown when shortcut button is enabled
    AnimatedVisibility(visible = btnShortcutEnabled.value) {
        // Both shortcut holders go to ShortcutOptions only while the shortcut button is enabled;
        // this is the last block in the card.
        ShortcutOptions(
            shortcut1 = shortcut1,
            shortcut2 = shortcut2,
        )
    }
}
