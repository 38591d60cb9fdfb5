/*
 * Adds one LazyList item holding a hairline divider between fixed gaps, then the version label
 * from a string resource, drawn in the muted color.
 */
package io.github.gartano.autoexpand

import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.lazy.LazyListScope
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp
import io.github.gartano.autoexpand.ui.components.AppText
import io.github.gartano.autoexpand.ui.components.Hairline
import io.github.gartano.autoexpand.ui.theme.AppColorTokens
import io.github.gartano.autoexpand.ui.theme.AppTheme

private fun LazyListScope.VersionItem(
    colors: AppColorTokens,
) = item {
    // The larger 32dp gap above the divider sets this block apart from the rows before it.
    Spacer(Modifier.height(32.dp))
    Hairline()
    Spacer(Modifier.height(16.dp))
    // The label text comes from the home_version resource, not from build metadata.
    AppText(
        text = stringResource(R.string.home_version),
        style = AppTheme.type.label,
        color = colors.muted,
    )
    // The 8dp spacer leaves room below the label.
    Spacer(Modifier.height(8.dp))
}
