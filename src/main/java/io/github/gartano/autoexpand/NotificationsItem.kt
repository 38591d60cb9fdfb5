/*
 * Adds one LazyList item with a SurfaceRow for notifications. Its active state follows
 * shadeEnabled, and a tap passes the route string "notifications" to onNavigate.
 */
package io.github.gartano.autoexpand

import androidx.compose.foundation.lazy.LazyListScope
import androidx.compose.ui.res.stringResource
import io.github.gartano.autoexpand.ui.theme.AppColorTokens

private fun LazyListScope.NotificationsItem(
    colors: AppColorTokens,
    shadeEnabled: Boolean,
    onNavigate: (String) -> Unit,
) = item {
    // The testTag gives UI tests a fixed handle on this row, separate from its localized title.
    SurfaceRow(
        asset = "bell.json",
        title = stringResource(R.string.home_notifications_title),
        description = stringResource(R.string.home_notifications_desc),
        accent = colors.accentNotifications,
        active = shadeEnabled,
        onClick = { onNavigate("notifications") },
        testTag = "home_notifications",
    )
}
