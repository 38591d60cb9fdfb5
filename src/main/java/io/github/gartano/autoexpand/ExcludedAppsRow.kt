/*
 * Shows a clickable row whose description reflects excludedCount and which starts AppListActivity
 * on tap. Because the count is read from a MutableIntState, any change to it elsewhere recomposes
 * the row with updated text.
 */
package io.github.gartano.autoexpand

import android.content.Context
import android.content.Intent
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.filled.KeyboardArrowRight
import androidx.compose.material3.Icon
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableIntState
import androidx.compose.runtime.remember
import androidx.compose.ui.res.pluralStringResource
import androidx.compose.ui.res.stringResource
import io.github.gartano.autoexpand.ui.components.AppRow

// Excluded apps row: shows how many apps are excluded and opens the app list on tap.

internal class ExcludedAppsRow(
    private val context: Context,
    private val excludedCount: MutableIntState,
) {
    @Composable
    operator fun ColumnScope.invoke() {
        val title = stringResource(R.string.excluded_apps_title)
        val count = excludedCount.intValue
        // Zero uses its own string instead of the plural resource. Otherwise count both selects
        // the plural form and fills the format argument, so 3 gives the form for 3 with 3
        // substituted.
        val desc = if (count == 0) stringResource(R.string.excluded_apps_desc_none)
        else pluralStringResource(R.plurals.excluded_apps_desc_count, count, count)
        AppRow(
            title = title,
            description = desc,
            onClick = remember(context) { { openAppList(context) } },
            end = { Icon(Icons.AutoMirrored.Filled.KeyboardArrowRight, contentDescription = null) }
        )
    }

    companion object {
        fun openAppList(context: Context) {
            // This is an explicit intent to AppListActivity with no extras.
            context.startActivity(Intent(context, AppListActivity::class.java))
        }
    }
}
