/*
 * Renders the system-behaviour row through SurfaceRow, using the sliders animation, localized
 * title and description, and the system accent colour. Tapping calls openSystem, which forwards
 * the fixed route "system" to onNavigate.
 */
package io.github.gartano.autoexpand

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.ui.res.stringResource

import io.github.gartano.autoexpand.ui.theme.AppColorTokens

internal class HomeSystemItem(
    private val colors: AppColorTokens,
    private val systemBehaviorEnabled: Boolean,
    private val onNavigate: (String) -> Unit,
) {

    @Composable
    operator fun invoke(scope: LazyItemScope) {
        SurfaceRow(
            lottieFileName = "sliders.json",
            title = stringResource(R.string.home_system_title),
            description = stringResource(R.string.home_system_desc),
            accentColor = colors.accentSystem,
            switchChecked = systemBehaviorEnabled,
            onClick = { openSystem(onNavigate) },
            helpTag = "home_system",
        )
    }

    companion object {
        fun openSystem(onNavigate: (String) -> Unit) {
            onNavigate("system")
        }
    }
}
