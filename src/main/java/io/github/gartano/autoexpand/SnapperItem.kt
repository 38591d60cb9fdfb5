/*
 * Adds one LazyList item with a SurfaceRow for the snapper section, using the screenshots accent.
 * It is active when snapperMasterEnabled is true, and a tap sends "snapper" to onNavigate.
 */
package io.github.gartano.autoexpand

import androidx.compose.foundation.lazy.LazyListScope
import androidx.compose.ui.res.stringResource
import io.github.gartano.autoexpand.ui.theme.AppColorTokens

private fun LazyListScope.SnapperItem(
    colors: AppColorTokens,
    snapperMasterEnabled: Boolean,
    onNavigate: (String) -> Unit,
) = item {
    // Only the asset, strings, accent, flag, route and tag differ from the other SurfaceRow items.
    SurfaceRow(
        asset = "screenshot.json",
        title = stringResource(R.string.home_snapper_title),
        description = stringResource(R.string.home_snapper_desc),
        accent = colors.accentScreenshots,
        active = snapperMasterEnabled,
        onClick = { onNavigate("snapper") },
        testTag = "home_snapper",
    )
}
