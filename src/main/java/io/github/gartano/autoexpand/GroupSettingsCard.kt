/*
 * Renders the notification group-expansion settings as a composable column block with two toggles,
 * one for group parents and one for group children. Each toggle writes its MutableState first, so
 * the row recomposes with the new value. It then passes the value and its preference key to
 * onToggle, together with the shared prefs, context, scope, snackbar and reboot message.
 */
package io.github.gartano.autoexpand

import android.content.Context
import android.content.SharedPreferences
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.res.stringResource
import kotlinx.coroutines.CoroutineScope
import io.github.gartano.autoexpand.ui.components.AppSnackbarState

internal class GroupSettingsCard(
    private val groupParentsEnabled: MutableState<Boolean>,
    private val groupChildrenEnabled: MutableState<Boolean>,
    private val prefs: SharedPreferences,
    private val context: Context,
    private val scope: CoroutineScope,
    private val rebootMsg: String,
    private val snackbar: AppSnackbarState,
) {

    @Composable
    operator fun invoke(columnScope: ColumnScope) {

        SectionLabel(stringResource(R.string.notif_section_groups))
        ToggleRow(
            title = stringResource(R.string.expand_group_parents_title),
            description = stringResource(R.string.expand_group_parents_desc),
            checked = groupParentsEnabled.value,
            onCheckedChange = {
                groupParentsEnabled.value = it
                onToggle(prefs, context, scope, snackbar, rebootMsg, "expand_group_parents_enabled", it)
            },
        )
        // This toggle does not depend on the parents toggle. Both rows are always shown, and any
        // combination of the two values can be saved.
        ToggleRow(
            title = stringResource(R.string.expand_group_children_title),
            description = stringResource(R.string.expand_group_children_desc),
            checked = groupChildrenEnabled.value,
            onCheckedChange = {
                groupChildrenEnabled.value = it
                onToggle(prefs, context, scope, snackbar, rebootMsg, "expand_group_children_enabled", it)
            },
        )
    }
}
