/*
 * Holds the text style for each typography role as one immutable value, which AppTheme.type hands
 * out.
 */
package io.github.gartano.autoexpand.ui.theme

import androidx.compose.runtime.Immutable
import androidx.compose.ui.text.TextStyle

@Immutable
data class AppTypographyTokens(
    val display: TextStyle,
    val title: TextStyle,
    val headline: TextStyle,
    val body: TextStyle,
    val bodySmall: TextStyle,
    val label: TextStyle,
    val numeric: TextStyle,
)
