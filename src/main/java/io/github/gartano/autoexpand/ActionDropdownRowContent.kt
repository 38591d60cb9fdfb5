/*
 * Shows the list of zone actions inside a dropdown column, with one clickable row for each entry
 * of ZoneAction.ALL and the current key tinted in ink. The class holds the selection callback, the
 * selected key, the colors and the shared expanded flag. Invoking it with a ColumnScope builds a
 * height-capped LazyColumn, and the companion helper fills it with rows. A click writes false to
 * expanded and then reports the chosen key.
 */
package io.github.gartano.autoexpand

import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.LazyListScope
import androidx.compose.foundation.lazy.items
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import io.github.gartano.autoexpand.ui.components.AppText
import io.github.gartano.autoexpand.ui.components.Hairline
import io.github.gartano.autoexpand.ui.theme.AppColorTokens
import io.github.gartano.autoexpand.ui.theme.AppTheme

internal class ActionDropdownRowContent(
    private val onSelect: (String) -> Unit,
    private val currentKey: String,
    private val colors: AppColorTokens,
    private val expanded: MutableState<Boolean>
) {
    @Composable
    private fun ColumnScope.DropdownList() {
        // Caps the list at 420 dp, so a long action list scrolls instead of growing the dropdown
        // without bound.
        val listModifier = Modifier.fillMaxWidth().heightIn(max = 420.dp)
        // The lambda passes its own LazyListScope as this, so the companion helper can add items
        // without being an extension.
        val listContent: LazyListScope.() -> Unit = {
            ActionDropdownRowContent.addActionItems(
                onSelect = onSelect,
                expanded = expanded,
                currentKey = currentKey,
                colors = colors,
                lazyListScope = this
            )
        }
        LazyColumn(listModifier, content = listContent)
    }

    @Composable
    operator fun invoke(scope: ColumnScope) {
        // DropdownList is a ColumnScope extension, so the passed scope must become the receiver
        // before it can be called.
        with(scope) {
            DropdownList()
        }
    }

    companion object {
        private fun addActionItems(
            onSelect: (String) -> Unit,
            expanded: MutableState<Boolean>,
            currentKey: String,
            colors: AppColorTokens,
            lazyListScope: LazyListScope
        ) {
            // Each entry is destructured into its first two components, which serve as the key and
            // the shown label.
            lazyListScope.items(ZoneAction.ALL) { (actionKey, label) ->
                Column {
                    Row(Modifier.fillMaxWidth().clickable {
                        // The shared flag is reset before onSelect runs, so the dropdown closes
                        // whichever row is picked, including the already selected one.
                        expanded.value = false
                        onSelect(actionKey)
                    }.padding(vertical = 14.dp), Arrangement.Start, Alignment.CenterVertically) {
                        // The selected action is drawn in ink, the rest muted
                        AppText(label, style = AppTheme.type.body, color = if (actionKey == currentKey) colors.ink else colors.muted)
                    }
                    // A divider follows every row, including the last.
                    Hairline()
                }
            }
        }
    }
}
