/*
 * Renders the screenshot-to-clipboard setting as composable content that takes an
 * AnimatedVisibilityScope: a toggle row with a muted note under it. The switch reads the shared
 * shotToClipboard state. Each change writes that state and then passes it to onToggle under
 * "shot_to_clipboard_enabled", along with the preferences, context, coroutine scope, snackbar and
 * reboot message.
 */
package io.github.gartano.autoexpand

import android.content.Context
import android.content.SharedPreferences
import androidx.compose.animation.AnimatedVisibilityScope
import androidx.compose.foundation.layout.Column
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

internal class ShotToClipboardRow(private val prefs: SharedPreferences, private val context: Context, private val scope: CoroutineScope, private val rebootMsg: String, private val shotToClipboard: MutableState<Boolean>, private val snackbar: AppSnackbarState) : @Composable (AnimatedVisibilityScope) -> Unit {
  @Composable
  override operator fun invoke(AnimatedVisibility: AnimatedVisibilityScope) {
    Column {
      // The state is set before onToggle runs, so the switch shows the new value at once. remember
      // keeps one callback across recompositions until prefs, context, scope or rebootMsg change.
      ToggleRow(title = stringResource(R.string.keyboard_screenshot_copy_title), description = stringResource(R.string.keyboard_screenshot_copy_desc), checked = shotToClipboard.value, onCheckedChange = remember(prefs, context, scope, rebootMsg) { { enabled: Boolean -> shotToClipboard.value = enabled; onToggle(prefs, context, scope, snackbar, rebootMsg, "shot_to_clipboard_enabled", enabled) } })
      AppText(stringResource(R.string.keyboard_screenshot_note), modifier = Modifier.padding(horizontal = 16.dp, vertical = 8.dp), color = AppTheme.colors.muted, style = AppTheme.type.bodySmall)
    }
  }
}
