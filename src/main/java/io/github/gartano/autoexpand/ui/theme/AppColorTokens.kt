package io.github.gartano.autoexpand.ui.theme

import androidx.compose.runtime.Immutable
import androidx.compose.ui.graphics.Color

/**
 * Semantic color roles for AutoExpand.
 */
@Immutable
data class AppColorTokens(
    // Surfaces
    val bg: Color,
    val surface: Color,
    val elevated: Color,
    // Content
    val ink: Color,
    val muted: Color,
    val faint: Color,
    // Lines
    val hairline: Color,
    val hairlineStrong: Color,
    val controlTrackOff: Color,
    // Accent roles
    val accentNotifications: Color,
    val accentKeyboard: Color,
    val accentScreenshots: Color,
    val accentZones: Color,
    val accentSystem: Color,
    val accentReport: Color,
    val accentGuide: Color,
    // Status colors
    val statusWorking: Color,
    val statusAttention: Color,
    val statusError: Color,
    val isDark: Boolean,
)
