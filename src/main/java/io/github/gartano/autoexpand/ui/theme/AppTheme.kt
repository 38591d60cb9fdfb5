/*
 * Defines the app's dark and light color palettes and its locale-dependent text styles, and hands
 * them to composables through composition locals. AutoExpandTheme chooses a palette from
 * darkTheme, builds typography from whether the first configured locale is Arabic, and reads the
 * system animator duration scale to decide whether animations are on. It provides these three
 * values, then passes color, typography and shape arguments derived from them to CupertinoTheme
 * together with the content. ProvideAreaAccent and areaAccent layer an optional per-subtree accent on top,
 * falling back to the palette's ink.
 */
package io.github.gartano.autoexpand.ui.theme

import android.content.Context
import android.provider.Settings
import androidx.compose.foundation.isSystemInDarkTheme
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.runtime.Composable
import androidx.compose.runtime.CompositionLocalProvider
import androidx.compose.runtime.ProvidableCompositionLocal
import androidx.compose.runtime.ReadOnlyComposable
import androidx.compose.runtime.remember
import androidx.compose.runtime.staticCompositionLocalOf
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.LocalConfiguration
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.text.font.Font
import androidx.compose.ui.text.font.FontFamily
import androidx.compose.ui.text.font.FontVariation
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import cupertino.CupertinoColors
import cupertino.CupertinoShapes
import cupertino.CupertinoTheme
import cupertino.CupertinoTypography
import io.github.gartano.autoexpand.R

// ── Colors ───────────────────────────────────────────────────────────────────

val DarkAppColors = AppColorTokens(
    Color(0xFF0C0D0B),
    Color(0xFF141512),
    Color(0xFF1B1C18),
    Color(0xFFE9E6DC),
    Color(0xFF9C9B92),
    Color(0xFF6E6D65),
    Color(0xFF2A2C26),
    Color(0xFF3B3D35),
    Color(0xFF64675C),
    Color(0xFF7FB2FF),
    Color(0xFFC4A2FF),
    Color(0xFFFFB86B),
    Color(0xFF6FE39A),
    Color(0xFF5EEAD4),
    Color(0xFFFF8A80),
    Color(0xFF9C9B92),
    Color(0xFF6FE39A),
    Color(0xFFFFCC66),
    Color(0xFFFF8A80),
    true,
)

/**
 * Arguments are positional and must follow the same order as DarkAppColors; swapping two entries
 * silently swaps their roles. The final flag is false here and true in the dark palette.
 */
val LightAppColors = AppColorTokens(
    Color(0xFFF5F4EF),
    Color(0xFFFBFBF7),
    Color(0xFFFFFFFF),
    Color(0xFF14150F),
    Color(0xFF6F6E64),
    Color(0xFF9B9A8F),
    Color(0xFFDAD7CC),
    Color(0xFFC3C0B3),
    Color(0xFF6F6E64),
    Color(0xFF1F5FBF),
    Color(0xFF6B3FA0),
    Color(0xFFB45309),
    Color(0xFF1F7A3D),
    Color(0xFF0F766E),
    Color(0xFFB3261E),
    Color(0xFF6F6E64),
    Color(0xFF1F7A3D),
    Color(0xFF8A5A00),
    Color(0xFFB3261E),
    false,
)

// Unspecified means "no area accent set"; [areaAccent] then falls back to the theme ink.
val LocalAreaAccent: ProvidableCompositionLocal<Color> = staticCompositionLocalOf { Color.Unspecified }

// ── Typography ───────────────────────────────────────────────────────────────
// Archivo is a variable font — each weight is picked by setting `wght`.
// Arabic uses +2 sp of extra line height; Latin labels get 1.2 sp letter spacing.

private val ArchivoFamily = FontFamily(
    archivo(FontWeight.Normal, 400),
    archivo(FontWeight.Medium, 500),
    archivo(FontWeight.SemiBold, 600),
    archivo(FontWeight.Bold, 700),
)

/**
 * Each weight is its own static resource file, so no variation settings are needed, unlike
 * ArchivoFamily.
 */
private val IbmPlexSansArabicFamily = FontFamily(
    Font(R.font.ibm_plex_sans_arabic_regular, FontWeight.Normal),
    Font(R.font.ibm_plex_sans_arabic_medium, FontWeight.Medium),
    Font(R.font.ibm_plex_sans_arabic_semibold, FontWeight.SemiBold),
    Font(R.font.ibm_plex_sans_arabic_bold, FontWeight.Bold),
)

/**
 * Built once at file initialisation as the Latin styles, and used as the default for
 * LocalAppTypography when no AutoExpandTheme ancestor is present.
 */
private val BaseTypography = buildTypography(false)

/**
 * The dark palette is the default, so composables read outside AutoExpandTheme get dark colors. As
 * a static local, changing its value recomposes the whole provided subtree instead of tracking
 * individual reads.
 */
val LocalAppColors: ProvidableCompositionLocal<AppColorTokens> = staticCompositionLocalOf { DarkAppColors }

val LocalAppTypography: ProvidableCompositionLocal<AppTypographyTokens> = staticCompositionLocalOf { BaseTypography }

/**
 * Private, so it is read only through animationsEnabled(); the default of true keeps animations on
 * when no theme ancestor sets it.
 */
private val LocalAnimationsEnabled: ProvidableCompositionLocal<Boolean> = staticCompositionLocalOf { true }

/**
 * Every entry uses the same resource and differs only in the wght axis. The weight argument is
 * what FontFamily matches against a requested FontWeight, so it must agree with axis, for example
 * Medium with 500.
 */
@OptIn(androidx.compose.ui.text.ExperimentalTextApi::class)
private fun archivo(weight: FontWeight, axis: Int): Font =
    Font(
        R.font.archivo,
        weight,
        variationSettings = FontVariation.Settings(FontVariation.weight(axis)),
    )

/**
 * Returns seven styles in constructor order; the sizes are fixed and only family, line height and
 * label spacing depend on the flag.
 */
private fun buildTypography(arabic: Boolean): AppTypographyTokens {
    val family = if (arabic) IbmPlexSansArabicFamily else ArchivoFamily
    // Added to every style's line height; for example, body goes from 24 sp to 26 sp and title
    // from 34 sp to 36 sp.
    val lineHeightExtra = if (arabic) 2f else 0f
    // Only the 11 sp label style applies this spacing.
    val labelLetterSpacing = if (!arabic) 1.2f else 0f
    return AppTypographyTokens(
        TextStyle(
            fontSize = 42.sp,
            fontWeight = FontWeight.SemiBold,
            fontFamily = family,
            lineHeight = (lineHeightExtra + 46f).sp,
        ),
        TextStyle(
            fontSize = 28.sp,
            fontWeight = FontWeight.SemiBold,
            fontFamily = family,
            lineHeight = (lineHeightExtra + 34f).sp,
        ),
        TextStyle(
            fontSize = 20.sp,
            fontWeight = FontWeight.SemiBold,
            fontFamily = family,
            lineHeight = (lineHeightExtra + 26f).sp,
        ),
        TextStyle(
            fontSize = 16.sp,
            fontWeight = FontWeight.Normal,
            fontFamily = family,
            lineHeight = (lineHeightExtra + 24f).sp,
        ),
        TextStyle(
            fontSize = 14.sp,
            fontWeight = FontWeight.Normal,
            fontFamily = family,
            lineHeight = (lineHeightExtra + 20f).sp,
        ),
        TextStyle(
            fontSize = 11.sp,
            fontWeight = FontWeight.Medium,
            fontFamily = family,
            letterSpacing = labelLetterSpacing.sp,
            lineHeight = (lineHeightExtra + 14f).sp,
        ),
        TextStyle(
            fontSize = 28.sp,
            fontWeight = FontWeight.SemiBold,
            fontFamily = family,
            lineHeight = (lineHeightExtra + 32f).sp,
        ),
    )
}

private fun animatorScale(context: Context): Float =
    try {
        // The 1f default covers a missing setting, and the catch turns any failure into 1f, so
        // animations count as on whenever the scale cannot be read.
        Settings.Global.getFloat(context.contentResolver, "animator_duration_scale", 1f)
    } catch (e: Throwable) {
        1f
    }

// ── Theme composable ─────────────────────────────────────────────────────────

@Composable
fun AutoExpandTheme(
    darkTheme: Boolean = isSystemInDarkTheme(),
    content: @Composable () -> Unit,
) {
    val context = LocalContext.current
    // Only the first locale decides. An empty list gives false and Latin styles, and a list of
    // English then Arabic also gives false.
    val isArabic = LocalConfiguration.current.locales.let { list ->
        list.size() > 0 && list[0]?.language == "ar"
    }

    // Arabic locales use IBM Plex Sans Arabic instead of Archivo.
    val colorTokens = if (darkTheme) DarkAppColors else LightAppColors
    // Keyed on isArabic, so the styles are rebuilt only after a locale switch that changes that
    // flag and are otherwise cached across recompositions.
    val typographyTokens = remember(isArabic) { buildTypography(isArabic) }
    // Read once per context, so a scale changed while the same context lives is not noticed. A
    // scale of 0 gives false; 0.5 gives true.
    val animationsOn = remember(context) { animatorScale(context) > 0f }

    // Bridge the app tokens into the Cupertino theme.
    val cupertinoColorScheme = CupertinoColors(
        darkTheme,
        colorTokens.ink,
        colorTokens.ink,
        colorTokens.hairline.copy(alpha = 0.35f),
        colorTokens.hairline.copy(alpha = 0.35f),
        colorTokens.hairline,
        colorTokens.hairlineStrong,
        colorTokens.bg,
        colorTokens.surface,
    )
    // Several slots reuse a token: headline fills three, bodySmall three and label two, and the
    // seventh typography token is not passed.
    val cupertinoTypography = CupertinoTypography(
        typographyTokens.display,
        typographyTokens.title,
        typographyTokens.headline,
        typographyTokens.headline,
        typographyTokens.headline,
        typographyTokens.body,
        typographyTokens.bodySmall,
        typographyTokens.bodySmall,
        typographyTokens.bodySmall,
        typographyTokens.label,
        typographyTokens.label,
    )
    // Cupertino shape scale in dp.
    val cupertinoShapes = CupertinoShapes(
        RoundedCornerShape(8.dp),
        RoundedCornerShape(10.dp),
        RoundedCornerShape(12.dp),
        RoundedCornerShape(14.dp),
        RoundedCornerShape(18.dp),
    )
    // The app locals wrap the CupertinoTheme call, so the content lambda, which runs inside it, can read
    // them.
    CompositionLocalProvider(
        LocalAppColors provides colorTokens,
        LocalAppTypography provides typographyTokens,
        LocalAnimationsEnabled provides animationsOn,
    ) {
        CupertinoTheme(
            cupertinoColorScheme,
            cupertinoShapes,
            cupertinoTypography,
            content,
        )
    }
}

/**
 * Override [LocalAreaAccent] for a sub-tree to introduce a feature-scoped
 * accent color. Components that opt in read it through [areaAccent].
 */
@Composable
fun ProvideAreaAccent(accent: Color, content: @Composable () -> Unit) {
    // Nested calls override outer ones; providing Color.Unspecified brings back the ink fallback
    // in areaAccent.
    CompositionLocalProvider(LocalAreaAccent provides accent, content = content)
}

/**
 * Read the current area accent color. Falls back to the theme ink when no
 * [ProvideAreaAccent] ancestor has been set.
 */
@Composable
@ReadOnlyComposable
fun areaAccent(): Color {
    // An explicitly provided Color.Unspecified is treated the same as having no accent at all.
    val current = LocalAreaAccent.current
    return if (current == Color.Unspecified) AppTheme.colors.ink else current
}

/**
 * Returns the flag computed by the nearest AutoExpandTheme, or true when there is none.
 */
@Composable
fun animationsEnabled(): Boolean = LocalAnimationsEnabled.current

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
