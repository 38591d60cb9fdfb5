/*
 * Exposes one capture-free composable as a static field shared by every caller.
 */
package io.github.gartano.autoexpand

import androidx.compose.runtime.Composable
import io.github.gartano.autoexpand.ui.components.Chevron

/**
 * Trailing chevron lambda used by rows in the Snapper settings card.
 */
@Suppress("EXPERIMENTAL_FEATURE_WARNING")
object SnapperSettingsCardSlots {
    /**
     * It takes no receiver, so it fits any plain composable slot.
     */
    @JvmField
    internal var chevron: @Composable () -> Unit = @Composable {
        Chevron()
    }
}
