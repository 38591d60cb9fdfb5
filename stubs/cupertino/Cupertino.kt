/*
 * Stand-in for the Compose Cupertino theme library that the app's theme bridges into and whose
 * segmented button the segmented control uses; no registry here serves it. It holds only what the
 * app calls: the theme with its colours, shapes and typography handed down as composition locals,
 * and a segmented button drawn with them.
 */
package cupertino

import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.interaction.MutableInteractionSource
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.shape.CornerBasedShape
import androidx.compose.runtime.Composable
import androidx.compose.runtime.CompositionLocalProvider
import androidx.compose.runtime.Immutable
import androidx.compose.runtime.staticCompositionLocalOf
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.unit.dp

@Immutable
class CupertinoColors(
    val isDark: Boolean,
    val accent: Color,
    val label: Color,
    val fill: Color,
    val secondaryFill: Color,
    val separator: Color,
    val opaqueSeparator: Color,
    val systemBackground: Color,
    val secondarySystemBackground: Color,
)

@Immutable
class CupertinoShapes(
    val extraSmall: CornerBasedShape,
    val small: CornerBasedShape,
    val medium: CornerBasedShape,
    val large: CornerBasedShape,
    val extraLarge: CornerBasedShape,
)

@Immutable
class CupertinoTypography(
    val largeTitle: TextStyle,
    val title1: TextStyle,
    val title2: TextStyle,
    val title3: TextStyle,
    val headline: TextStyle,
    val body: TextStyle,
    val callout: TextStyle,
    val subhead: TextStyle,
    val footnote: TextStyle,
    val caption1: TextStyle,
    val caption2: TextStyle,
)

val LocalCupertinoColors = staticCompositionLocalOf<CupertinoColors?> { null }
val LocalCupertinoShapes = staticCompositionLocalOf<CupertinoShapes?> { null }
val LocalCupertinoTypography = staticCompositionLocalOf<CupertinoTypography?> { null }

@Composable
fun CupertinoTheme(
    colorScheme: CupertinoColors,
    shapes: CupertinoShapes,
    typography: CupertinoTypography,
    content: @Composable () -> Unit,
) {
    CompositionLocalProvider(
        LocalCupertinoColors provides colorScheme,
        LocalCupertinoShapes provides shapes,
        LocalCupertinoTypography provides typography,
        content = content,
    )
}

/** One segment: the selected one is filled with the accent colour. */
@Composable
fun CupertinoSegmentedButton(
    onClick: () -> Unit,
    selected: Boolean,
    modifier: Modifier?,
    interactionSource: MutableInteractionSource?,
    content: @Composable () -> Unit,
) {
    val colors = LocalCupertinoColors.current
    val shape = LocalCupertinoShapes.current?.small ?: androidx.compose.foundation.shape.RoundedCornerShape(8.dp)
    Box(
        modifier = (modifier ?: Modifier)
            .clip(shape)
            .background(if (selected) colors?.accent ?: Color.Gray else Color.Transparent)
            .clickable(interactionSource = interactionSource, indication = null, onClick = onClick)
            .padding(horizontal = 12.dp, vertical = 6.dp),
        contentAlignment = Alignment.Center,
    ) { content() }
}
