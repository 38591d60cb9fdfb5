/*
 * Displays a read-only health report taken from a SystemBehaviourUi. It shows a section label, the
 * headline, an optional note, and then one row per entry in rows, with that row's status text
 * coloured by its health value. The section holds no state and has no click handlers.
 */
package io.github.gartano.autoexpand

import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.padding
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp
import io.github.gartano.autoexpand.ui.components.AppRow
import io.github.gartano.autoexpand.ui.components.AppText
import io.github.gartano.autoexpand.ui.report.SystemBehaviourUi
import io.github.gartano.autoexpand.ui.report.SystemHealth
import io.github.gartano.autoexpand.ui.theme.AppTheme

@Composable
internal fun ColumnScope.BehaviourSection(
    behaviour: SystemBehaviourUi
) {
    SectionLabel(stringResource(R.string.notif_section_health))
    AppText(
        behaviour.headline,
        modifier = Modifier.padding(horizontal = 16.dp, vertical = 2.dp),
        style = AppTheme.type.bodySmall,
        color = AppTheme.colors.muted
    )
    // When note is null, no text is emitted and the rows follow directly after the headline.
    behaviour.note?.let {
        AppText(
            it,
            modifier = Modifier.padding(horizontal = 16.dp, vertical = 2.dp),
            style = AppTheme.type.bodySmall,
            color = AppTheme.colors.muted
        )
    }
    // Rows appear in list order, and an empty list leaves only the label and the text above it.
    behaviour.rows.forEach { row ->
        AppRow(
            title = row.title,
            description = row.description,
            end = {
                AppText(
                    row.status,
                    style = AppTheme.type.label,
                    color = when (row.health) {
                        // The when has no else branch, so as an expression it stays exhaustive
                        // only while every SystemHealth value gets its own colour here.
                        SystemHealth.WORKING -> AppTheme.colors.statusWorking
                        SystemHealth.OFF -> AppTheme.colors.statusError
                        SystemHealth.PARTIAL -> AppTheme.colors.statusAttention
                        SystemHealth.UNKNOWN -> AppTheme.colors.muted
                    }
                )
            }
        )
    }
}
