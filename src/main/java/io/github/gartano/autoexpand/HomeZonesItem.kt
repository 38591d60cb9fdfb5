/*
 * Draws the zones row via SurfaceRow with the tap animation, localized texts, the zones accent
 * colour and the current switch state. A click goes through openZones, which hands the route
 * "zones" to the navigation callback.
 */
package io.github.gartano.autoexpand

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.ui.res.stringResource

import io.github.gartano.autoexpand.ui.theme.AppColorTokens

internal class HomeZonesItem(
    private val colors: AppColorTokens,
    private val zonesEnabled: Boolean,
    private val onNavigate: (String) -> Unit,
) {

    @Composable
    operator fun invoke(scope: LazyItemScope) {
        SurfaceRow(
            lottieFileName = "tap.json",
            title = stringResource(R.string.home_zones_title),
            description = stringResource(R.string.home_zones_desc),
            accentColor = colors.accentZones,
            switchChecked = zonesEnabled,
            onClick = { openZones(onNavigate) },
            helpTag = "home_zones",
        )
    }

    companion object {
        fun openZones(onNavigate: (String) -> Unit) {
            onNavigate("zones")
        }
    }
}
