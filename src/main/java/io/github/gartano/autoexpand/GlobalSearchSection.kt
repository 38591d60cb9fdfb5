/*
 * Adds the global search section: one switch whose state lives in the caller's
 * globalSearchEnterEnabled, saved to SharedPreferences as global_search_enter_launch_enabled,
 * followed by MainActivity.makePrefsWorldReadable and a reboot snackbar.
 */
package io.github.gartano.autoexpand

import android.content.Context
import android.content.SharedPreferences
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.res.stringResource
import io.github.gartano.autoexpand.ui.components.AppSnackbarState
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

@Composable
internal fun ColumnScope.GlobalSearchSection(
    prefs: SharedPreferences,
    context: Context,
    scope: CoroutineScope,
    rebootMsg: String,
    globalSearchEnterEnabled: MutableState<Boolean>,
    snackbar: AppSnackbarState,
) {
    SectionLabel(stringResource(R.string.sys_section_search))
    // Order inside the callback: update the state for recomposition, persist with apply() so the
    // UI thread does not wait on disk, call makePrefsWorldReadable, then queue the message.
    ToggleRow(
        title   = stringResource(R.string.global_search_enter_title),
        description = stringResource(R.string.global_search_enter_desc),
        checked = globalSearchEnterEnabled.value,
        onCheckedChange = {
            globalSearchEnterEnabled.value = it
            prefs.edit().putBoolean("global_search_enter_launch_enabled", it).apply()
            MainActivity.makePrefsWorldReadable(context)
            scope.launch {
                snackbar.show(rebootMsg)
            }
        }
    )
}
