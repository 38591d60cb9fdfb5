/*
 * Plays a Lottie asset from the lottie/ folder by running one remembered Animatable from 0 to 1
 * inside a LaunchedEffect. The painter reads progress.value, so each animation step redraws the
 * image. A bordered box stands in until the composition is available.
 */
package io.github.gartano.autoexpand.ui.components

import androidx.compose.animation.core.Animatable
import androidx.compose.animation.core.LinearEasing
import androidx.compose.animation.core.tween
import androidx.compose.foundation.border
import androidx.compose.foundation.Image
import androidx.compose.foundation.layout.Box
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.toArgb
import androidx.compose.ui.unit.dp
import com.airbnb.lottie.LottieProperty
import com.airbnb.lottie.SimpleColorFilter
import com.airbnb.lottie.compose.LottieCompositionSpec
import com.airbnb.lottie.compose.rememberLottieComposition
import com.airbnb.lottie.compose.rememberLottieDynamicProperties
import com.airbnb.lottie.compose.rememberLottieDynamicProperty
import com.airbnb.lottie.compose.rememberLottiePainter
import io.github.gartano.autoexpand.ui.theme.AppTheme
import io.github.gartano.autoexpand.ui.theme.animationsEnabled

/**
 * One-shot Lottie animation that plays when [animationKey] changes.
 *
 * Every layer is tinted with [tint]. With animations disabled the icon stays
 * on its first frame.
 */
@Composable
fun AnimatedIcon(
    asset: String,
    modifier: Modifier = Modifier,
    tint: Color = AppTheme.colors.ink,
    animationKey: Int = 0,
    contentDescription: String? = null,
) {
    // The composition stays null until the asset has been parsed, and it also stays null if
    // loading fails.
    val composition by rememberLottieComposition(LottieCompositionSpec.Asset("lottie/$asset"))
    val progress = remember { Animatable(0f) }
    val motion = animationsEnabled()

    // The effect is keyed on both values, so it reruns once loading finishes and on every new
    // animationKey. Each rerun cancels any playback still in progress.
    LaunchedEffect(composition, animationKey) {
        val lottieComposition = composition ?: return@LaunchedEffect
        if (!motion) {
            progress.snapTo(0f)
            return@LaunchedEffect
        }
        // Resetting to 0 first makes a repeated key replay the animation from the start instead of
        // staying at 1.
        progress.snapTo(0f)
        // The duration is clamped to 1..10,000 ms, so a 0 ms composition still gets a valid tween.
        // A 30 s composition plays through in 10 s.
        progress.animateTo(
            targetValue = 1f,
            animationSpec = tween(
                durationMillis = lottieComposition.duration.toInt().coerceIn(1, 10_000),
                easing = LinearEasing,
            ),
        )
    }

    val lottieComposition = composition
    if (lottieComposition == null) {
        // No composition available: draw a hairline-bordered placeholder.
        Box(modifier = modifier.border(width = 1.dp, color = AppTheme.colors.hairline))
        return
    }

    // The "**" key path matches every layer, and SRC_ATOP keeps each layer's alpha while replacing
    // its color with tint.
    val dynamicProperties = rememberLottieDynamicProperties(
        rememberLottieDynamicProperty(
            LottieProperty.COLOR_FILTER,
            SimpleColorFilter(tint.toArgb()),
            "**",
        ),
    )

    Image(
        painter = rememberLottiePainter(
            composition = lottieComposition,
            progress = progress.value,
            dynamicProperties = dynamicProperties,
        ),
        contentDescription = contentDescription,
        modifier = modifier,
    )
}
