/*
 * Draws the app picker body inside the caller's Column through an operator invoke on ColumnScope.
 * While the shared SnapshotStateList is empty it shows a muted loading text. Reading that list
 * subscribes this body to it, so when entries arrive it recomposes and a scrolling list of app
 * rows takes the hint's place. Tapping a row passes the chosen package to onActionChange with
 * action "app", tagged with whatever key appPickerFor holds.
 */
package io.github.gartano.autoexpand

import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.items
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.snapshots.SnapshotStateList
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp
import io.github.gartano.autoexpand.ui.components.AppRow
import io.github.gartano.autoexpand.ui.components.AppText
import io.github.gartano.autoexpand.ui.components.Hairline
import io.github.gartano.autoexpand.ui.theme.AppTheme

/** Body of the app picker dialog in the zones tab: a loading hint until the app list is filled. */
class ZonesTabContent(
    private val appList: SnapshotStateList<ZonesTab.AppEntry>,
    private val onActionChange: (pkg: String, action: String, custom: String) -> Unit,
    private val appPickerFor: MutableState<String>
) {
    @Composable
    operator fun ColumnScope.invoke() {
        if (appList.isEmpty()) {
            AppText(
                text = stringResource(R.string.common_loading),
                style = AppTheme.type.bodySmall,
                color = AppTheme.colors.muted,
                modifier = Modifier.padding(vertical = 12.dp)
            )
        } else {
            // Height is capped at 420dp so a long app list scrolls inside the dialog instead of
            // stretching it.
            LazyColumn(
                modifier = Modifier
                    .fillMaxWidth()
                    .heightIn(max = 420.dp)
            ) {
                items(appList) { entry ->
                    Column {
                        AppRow(entry.name) {
                            // appPickerFor.value is read when the row is tapped, so the callback
                            // gets the key current at click time.
                            onActionChange(appPickerFor.value, "app", entry.packageName)
                        }
                        Hairline()
                    }
                }
            }
        }
    }
}
