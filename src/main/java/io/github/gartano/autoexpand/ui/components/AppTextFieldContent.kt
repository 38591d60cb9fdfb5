/*
 * Lays out a text field's decoration: the caller's input sits inside a full-width box with 10dp
 * vertical padding, and a strong hairline below it acts as the underline.
 */
package io.github.gartano.autoexpand.ui.components

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import io.github.gartano.autoexpand.ui.theme.AppColorTokens

/**
 * Field decoration for [AppTextField]: the input above a hairline underline.
 */
class AppTextFieldContent(
    private val colors: AppColorTokens
) {
    @Composable
    operator fun invoke(inner: @Composable () -> Unit) {
    Column(
        modifier = Modifier.fillMaxWidth(),
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.Start,
    ) {
        // The input itself, padded vertically above the underline.
        Box(
            modifier = Modifier
                .fillMaxWidth()
                .padding(vertical = 10.dp),
            contentAlignment = Alignment.TopStart,
        ) {
            // The input is drawn as the caller passes it, so this decoration adds only padding and
            // the underline.
            inner()
        }
        // Placed after the box in the column, so the underline sits below the padded input rather
        // than overlapping it.
        Hairline(color = colors.hairlineStrong)
    }
}
}
