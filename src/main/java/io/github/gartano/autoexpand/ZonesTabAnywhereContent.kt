/*
 * Shows a title and description from the zones_anywhere string resources. Below them it shows
 * either a status line, when anywhereInstalled is true, or two outline buttons that open web
 * pages. The install flag and Context are fixed at construction, so the view reflects whatever
 * state the caller passed in and does not check installation itself. The button handlers call
 * private companion helpers that build ACTION_VIEW intents and start them through the stored
 * context.
 */
package io.github.gartano.autoexpand

import android.content.Context
import android.content.Intent
import android.net.Uri
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.padding
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp
import io.github.gartano.autoexpand.ui.components.AppButton
import io.github.gartano.autoexpand.ui.components.AppButtonVariant
import io.github.gartano.autoexpand.ui.components.AppText
import io.github.gartano.autoexpand.ui.theme.AppTheme

/**
 * anywhereInstalled picks which branch Content draws. The context is used only to start activities
 * from button clicks.
 */
class ZonesTabAnywhereContent(
    private val anywhereInstalled: Boolean,
    private val context: Context,
) {
    companion object {
        /**
         * FLAG_ACTIVITY_NEW_TASK lets startActivity run when context is not an Activity, such as
         * an application context. Without the flag, such a context throws AndroidRuntimeException.
         */
        private fun openRepository(context: Context) {
            context.startActivity(
                Intent(Intent.ACTION_VIEW, Uri.parse("https://github.com/zhaobozhen/Anywhere-"))
                    .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
            )
        }

        /**
         * Uses the same intent pattern as openRepository, but points at a fixed release page
         * instead of the repository root.
         */
        private fun openReleasePage(context: Context) {
            context.startActivity(
                Intent(
                    Intent.ACTION_VIEW,
                    Uri.parse("https://github.com/zhaobozhen/Anywhere-/releases/tag/2.5.5")
                ).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
            )
        }
    }

    @Composable
    fun Content() {
        Column(
            modifier = Modifier.padding(16.dp),
            verticalArrangement = Arrangement.spacedBy(10.dp),
        ) {
            AppText(
                stringResource(R.string.zones_anywhere_title),
                style = AppTheme.type.headline,
                color = AppTheme.colors.ink,
            )
            AppText(
                stringResource(R.string.zones_anywhere_desc),
                style = AppTheme.type.bodySmall,
                color = AppTheme.colors.muted,
            )
            // The installed state uses the statusWorking color, and in that case both buttons are
            // left out entirely.
            if (anywhereInstalled) {
                AppText(
                    stringResource(R.string.zones_anywhere_installed),
                    style = AppTheme.type.bodySmall,
                    color = AppTheme.colors.statusWorking,
                )
            } else {
                // Top alignment keeps both buttons level at their top edges even if their labels
                // wrap to different heights.
                Row(
                    horizontalArrangement = Arrangement.spacedBy(8.dp),
                    verticalAlignment = Alignment.Top,
                ) {
                    AppButton(
                        text = stringResource(R.string.zones_anywhere_download),
                        onClick = { openReleasePage(context) },
                        variant = AppButtonVariant.Outline,
                    )
                    AppButton(
                        text = stringResource(R.string.zones_anywhere_github),
                        onClick = { openRepository(context) },
                        variant = AppButtonVariant.Outline,
                    )
                }
            }
        }
    }
}
