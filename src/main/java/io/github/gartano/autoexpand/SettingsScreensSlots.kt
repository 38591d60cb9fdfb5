/*
 * Exposes one capture-free composable as a static field shared by every caller.
 */
package io.github.gartano.autoexpand

import androidx.compose.runtime.Composable
import io.github.gartano.autoexpand.ui.components.Chevron

/**
 * Trailing chevron lambda used by the Settings screens.
 */
@Suppress("EXPERIMENTAL_FEATURE_WARNING")
object SettingsScreensSlots {
    /**
     * Being a var, module code may reassign it.
     */
    @JvmField
    internal var chevron: @Composable () -> Unit = @Composable {
        Chevron()
    }
}
