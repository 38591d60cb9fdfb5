/*
 * Renders one settings card for a zone side: a compact section label, then four action rows built
 * from fixed row keys, each showing the action value passed in for it, with hairlines between
 * rows. Each row's dropdown selection goes through a remembered lambda. That lambda sends the app
 * and shortcut choices to their own picker callbacks and forwards every other choice to
 * onActionChange with a null package. Content must be called from a composable scope.
 */
package io.github.gartano.autoexpand

import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.padding
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp
import io.github.gartano.autoexpand.ui.components.Hairline

/**
 * One card per zone side with four rows (single / double / triple / long-press).
 *
 * Picking "open_app" or "launch_shortcut" hands the row's pref key to [onPickApp] /
 * [onPickShortcut]; any other action goes to [onActionChange].
 */
// `prefPrefix` is joined with each row key to form the pref key passed to the callbacks;
// `shortcutDataMap` is looked up by the row key ("single_tap_action" etc.).
class ZoneSideCardContent(
    private val sideLabel: String,
    private val singleAction: String,
    private val doubleAction: String,
    private val tripleAction: String,
    private val longAction: String,
    private val prefPrefix: String,
    private val shortcutDataMap: Map<String, String>,
    private val appPkg: String,
    private val onPickApp: (prefKey: String) -> Unit,
    private val onPickShortcut: (prefKey: String) -> Unit,
    private val onActionChange: (prefKey: String, action: String, pkg: String?) -> Unit,
) {
    @Composable
    fun Content() {
        Column(modifier = Modifier.padding(vertical = 4.dp)) {
            SectionLabel(sideLabel)

            // Each entry nests as (key to label) to action, so the loop below unpacks the outer
            // pair first and then splits the inner pair into key and label.
            val rows = listOf(
                "single_tap_action" to stringResource(R.string.zones_single) to singleAction,
                "double_tap_action" to stringResource(R.string.zones_double) to doubleAction,
                "triple_tap_action" to stringResource(R.string.zones_triple) to tripleAction,
                "long_press_action" to stringResource(R.string.zones_long) to longAction,
            )
            rows.forEachIndexed { idx, (keyAndLabel, action) ->
                val (key, label) = keyAndLabel
                // For example, prefix "zone_left" and key "double_tap_action" give
                // "zone_left_double_tap_action".
                val prefKey = "${prefPrefix}_$key"
                // A row with no entry in the map gets an empty string instead of null.
                val shortcutData = shortcutDataMap[key].orEmpty()
                // The lambda is rebuilt only when a callback or prefKey changes. The list order is
                // fixed, so each of the four rows keeps its own remembered lambda across
                // recompositions.
                val onSelected = remember(onPickApp, prefKey, onPickShortcut, onActionChange) {
                    { selected: String ->
                        when (selected) {
                            "open_app" -> onPickApp(prefKey)
                            "launch_shortcut" -> onPickShortcut(prefKey)
                            else -> onActionChange(prefKey, selected, null)
                        }
                    }
                }
                ActionDropdownRow(label, action, appPkg, shortcutData, onSelected)
                // Dividers go only between rows. With four rows, indexes 0 to 2 draw one and the
                // last row does not.
                if (idx < rows.size - 1) {
                    Hairline(modifier = Modifier.padding(horizontal = 16.dp))
                }
            }

            // Padding on an otherwise empty Spacer adds 4dp of height below the last row.
            Spacer(Modifier.padding(bottom = 4.dp))
        }
    }
}
