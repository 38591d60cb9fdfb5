/*
 * Emits one segmented button per option and marks the one whose position equals selectedIndex, so
 * an index outside the list leaves none selected. Selected labels use medium weight and the
 * background color, and the others use normal weight and the muted color.
 */
package io.github.gartano.autoexpand.ui.components

import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.text.font.FontWeight
import cupertino.CupertinoSegmentedButton
import io.github.gartano.autoexpand.ui.theme.AppColorTokens
import io.github.gartano.autoexpand.ui.theme.AppTheme

/** Segment row content for [AppSegmented]. */
class AppSegmentedContent(
    private val options: List<String>,
    private val selectedIndex: Int,
    private val onSelect: (Int) -> Unit,
    private val colors: AppColorTokens,
) {
    @Composable
    operator fun invoke() {
        options.forEachIndexed { index, label ->
            val selected = index == selectedIndex
            // The click lambda is remembered per onSelect and index, so recompositions reuse each
            // segment's lambda instead of creating a new one.
            CupertinoSegmentedButton(remember(onSelect, index) { { onSelect(index) } }, selected, null, null) {
                AppText(
                    label,
                    style = AppTheme.type.bodySmall,
                    weight = if (selected) FontWeight.Medium else FontWeight.Normal,
                    color = if (selected) colors.bg else colors.muted,
                )
            }
        }
}
}
