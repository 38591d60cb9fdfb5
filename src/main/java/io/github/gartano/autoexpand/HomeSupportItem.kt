/*
 * Draws the support row with ActionRow, using the heart animation, localized texts and the guide
 * accent colour, with no help tag. Instead of navigating, a click sets the shared dialog flag to
 * true.
 */
package io.github.gartano.autoexpand

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.res.stringResource

import io.github.gartano.autoexpand.ui.theme.AppColorTokens

internal class HomeSupportItem(
    private val colors: AppColorTokens,
    private val showSupportDialog: MutableState<Boolean>,
) {

    @Composable
    operator fun invoke(scope: LazyItemScope) {
        ActionRow(
            lottieFileName = "heart.json",
            title = stringResource(R.string.home_support_title),
            description = stringResource(R.string.home_support_desc),
            accentColor = colors.accentGuide,
            onClick = { openSupportDialog(showSupportDialog) },
        )
    }

    companion object {
        fun openSupportDialog(showSupportDialog: MutableState<Boolean>) {
            // Assigning value notifies composables that read this state, so they recompose.
            showSupportDialog.value = true
        }
    }
}
