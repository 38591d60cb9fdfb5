/*
 * Composes AreaIcon with tap-driven replay, keeping the counter in state the caller owns.
 */
package io.github.gartano.autoexpand

import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableIntState
import androidx.compose.ui.graphics.Color

// Wrap the icon in a click-replay counter. Each tap bumps `replay`,
// which is handed to AreaIcon so the icon plays back again.
@Composable
private fun ActionRowContent(asset: String, accent: Color, replay: MutableIntState) {
    // Reading intValue during composition means each increment recomposes this row with a new
    // replayKey.
    AreaIcon(asset, accent, replayKey = replay.intValue, onClick = { replay.intValue++ })
}
