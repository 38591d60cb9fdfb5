/*
 * Adds one LazyList item with an ActionRow whose tap calls openTelegram; its title and description
 * come from string resources.
 */
package io.github.gartano.autoexpand

import android.content.Context
import androidx.compose.foundation.lazy.LazyListScope
import androidx.compose.ui.res.stringResource
import io.github.gartano.autoexpand.ui.theme.AppColorTokens

private fun LazyListScope.TelegramItem(colors: AppColorTokens, context: Context) =
    item {
        // The click lambda captures the Context that the caller supplies when building the list.
        ActionRow(
            asset = "send.json",
            title = stringResource(R.string.home_telegram_title),
            description = stringResource(R.string.home_telegram_desc),
            accent = colors.accentGuide,
            onClick = { openTelegram(context) },
        )
    }
