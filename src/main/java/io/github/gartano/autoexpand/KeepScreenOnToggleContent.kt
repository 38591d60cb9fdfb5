/*
 * Shows the keep-screen-on switch under the screen section, followed by a muted warning line, and
 * keeps the switch's value in a MutableState supplied by the caller. Content is a ColumnScope
 * extension declared as a member, so it must be called inside a Column with this instance as a
 * receiver. A flip goes to the companion handler, which sets the state and then passes the value
 * to prefs.onToggle under "keep_screen_on_enabled".
 */
package io.github.gartano.autoexpand

import android.content.Context
import android.content.SharedPreferences

import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.padding
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp

import kotlinx.coroutines.CoroutineScope

import io.github.gartano.autoexpand.ui.components.AppSnackbarState
import io.github.gartano.autoexpand.ui.components.AppText
import io.github.gartano.autoexpand.ui.theme.AppTheme

internal class KeepScreenOnToggleContent(
    private val prefs: SharedPreferences,
    private val context: Context,
    private val scope: CoroutineScope,
    private val rebootMsg: String,
    private val keepScreenOnEnabled: MutableState<Boolean>,
    private val snackbar: AppSnackbarState
) {
    @Composable
    fun ColumnScope.Content() {
        SectionLabel(stringResource(R.string.sys_section_screen))

        // The lambda is kept across recompositions and recreated only when one of the four
        // remember keys changes, so ToggleRow receives the same handler instance between those
        // changes.
        ToggleRow(
            title = stringResource(R.string.keep_screen_on_title),
            description = stringResource(R.string.keep_screen_on_desc),
            checked = keepScreenOnEnabled.value,
            onCheckedChange = remember(prefs, context, scope, rebootMsg) {
                { enabled: Boolean ->
                    onKeepScreenOnToggle(
                        keepScreenOnEnabled, prefs, context, scope, snackbar, rebootMsg, enabled
                    )
                }
            }
        )

        // Always drawn beneath the toggle, whether the setting is on or off.
        AppText(
            text = stringResource(R.string.keep_screen_on_warning),
            color = AppTheme.colors.muted,
            style = AppTheme.type.bodySmall,
            modifier = Modifier.padding(horizontal = 16.dp, vertical = 4.dp),
        )
    }

    companion object {
        fun onKeepScreenOnToggle(
            keepScreenOnEnabled: MutableState<Boolean>,
            prefs: SharedPreferences,
            context: Context,
            scope: CoroutineScope,
            snackbar: AppSnackbarState,
            rebootMsg: String,
            value: Boolean
        ) {
            // This is set before onToggle, so when the user switches the toggle on the checked
            // value already reads true.
            keepScreenOnEnabled.value = value
            prefs.onToggle(
                context, scope, snackbar, rebootMsg,
                "keep_screen_on_enabled", value
            )
        }
    }
}
