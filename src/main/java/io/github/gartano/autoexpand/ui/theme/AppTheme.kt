/*
 * Gives composables one object for reading the color and typography tokens that the nearest
 * composition-local providers supply.
 */
package io.github.gartano.autoexpand.ui.theme

import androidx.compose.runtime.Composable
import androidx.compose.runtime.ReadOnlyComposable

/**
 * Convenience accessor so composables don't need to write
 * `LocalAppColors.current.bg` everywhere. Usage:
 *
 *     val colors = AppTheme.colors
 *     Box(Modifier.background(colors.bg))
 */
object AppTheme {
    val colors: AppColorTokens
        /**
         * Read on every access rather than cached, so it only works during composition.
         */
        @Composable @ReadOnlyComposable get() = LocalAppColors.current
    val type: AppTypographyTokens
        @Composable @ReadOnlyComposable get() = LocalAppTypography.current
}
