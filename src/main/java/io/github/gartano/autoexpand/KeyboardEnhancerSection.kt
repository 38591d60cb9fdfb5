/*
 * Renders the keyboard section's master switch inside a caller's Column, as a labelled header
 * followed by one toggle row. The shown state comes from the shared kbEnhancerEnabled holder. Each
 * flip writes that holder first, then hands the key keyboard_enhancer_enabled and the new value to
 * onToggle, together with the preferences, scope, snackbar and reboot message.
 */
package io.github.gartano.autoexpand

import android.content.Context
import android.content.SharedPreferences
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.remember
import androidx.compose.ui.res.stringResource
import kotlinx.coroutines.CoroutineScope
import io.github.gartano.autoexpand.ui.components.AppSnackbarState
import io.github.gartano.autoexpand.ui.theme.AppTheme

/**
 * Keyboard section content: master enhancer toggle.
 */
class KeyboardEnhancerSection(
    private val prefs: SharedPreferences,
    private val context: Context,
    private val scope: CoroutineScope,
    private val rebootMsg: String,
    private val kbEnhancerEnabled: MutableState<Boolean>,
    private val snackbar: AppSnackbarState,
) {
    @Composable
    fun ColumnScope.Content() {
        SectionLabel(stringResource(R.string.keyboard_section_master), AppTheme.colors.ink, icon = "keyboard.json")
        // Remembered so the row gets the same callback object across recompositions; it is rebuilt
        // only when prefs, context, scope or rebootMsg change.
        val onKbEnhancerToggled = remember(prefs, context, scope, rebootMsg) {
            { enabled: Boolean ->
                kbEnhancerEnabled.value = enabled
                onToggle(prefs, context, scope, snackbar, rebootMsg, "keyboard_enhancer_enabled", enabled)
            }
        }
        ToggleRow(
            title = stringResource(R.string.keyboard_enhancer_enabled_title),
            description = stringResource(R.string.keyboard_enhancer_enabled_desc),
            checked = kbEnhancerEnabled.value,
            onCheckedChange = onKbEnhancerToggled,
        )
    }
}
