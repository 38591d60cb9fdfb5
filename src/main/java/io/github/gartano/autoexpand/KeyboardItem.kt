/*
 * Adds one LazyList item with a SurfaceRow for the keyboard section. It is shown as active when
 * kbEnhancerEnabled is true, and a tap sends "keyboard" to onNavigate.
 */
package io.github.gartano.autoexpand

import androidx.compose.foundation.lazy.LazyListScope
import androidx.compose.ui.res.stringResource
import io.github.gartano.autoexpand.ui.theme.AppColorTokens

private fun LazyListScope.KeyboardItem(
    colors: AppColorTokens,
    kbEnhancerEnabled: Boolean,
    onNavigate: (String) -> Unit,
) = item {
    // The route and testTag are fixed literals, so renaming either means updating whatever matches
    // on them.
    SurfaceRow(
        asset = "keyboard.json",
        title = stringResource(R.string.home_keyboard_title),
        description = stringResource(R.string.home_keyboard_desc),
        accent = colors.accentKeyboard,
        active = kbEnhancerEnabled,
        onClick = { onNavigate("keyboard") },
        testTag = "home_keyboard",
    )
}
