/*
 * Draws the GitHub row with ActionRow, using the star animation, localized texts and the guide
 * accent colour it shares with the support row. A click hands the held Context and a fixed project
 * address to openUrl rather than navigating.
 */
package io.github.gartano.autoexpand

import android.content.Context

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.ui.res.stringResource

import io.github.gartano.autoexpand.ui.theme.AppColorTokens

internal class HomeGithubItem(
    private val colors: AppColorTokens,
    private val context: Context,
) {

    @Composable
    operator fun invoke(scope: LazyItemScope) {
        ActionRow(
            lottieFileName = "star.json",
            title = stringResource(R.string.home_github_title),
            description = stringResource(R.string.home_github_desc),
            accentColor = colors.accentGuide,
            onClick = { openGithub(context) },
        )
    }

    companion object {
        fun openGithub(context: Context) {
            openUrl(context, "https://code.example/AutoExpandNotifications")
        }
    }
}
