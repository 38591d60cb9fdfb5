/*
 * Renders the body of the what's-new dialog as a composable function object that the caller
 * invokes with a ColumnScope. The "don't show again" flag is a MutableState supplied by the
 * caller. The checkbox reads that state for its checked value and writes back through
 * setDontShowWhatsNew, so the caller sees the choice and Compose recomposes the checkbox.
 */
package io.github.gartano.autoexpand

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp

import io.github.gartano.autoexpand.ui.components.AppCheck
import io.github.gartano.autoexpand.ui.components.AppText

/**
 * Only assigns the flag in memory. Nothing here stores it, so any lasting effect depends on
 * whoever owns whatsNewDontShow.
 */
internal fun setDontShowWhatsNew(
    whatsNewDontShow: MutableState<Boolean>,
    checked: Boolean,
) {
    whatsNewDontShow.value = checked
}

/** Body of the "what's new" dialog: three info lines and a "don't show again" checkbox. */
internal class WhatsNewContent(
    private val whatsNewDontShow: MutableState<Boolean>,
) : @Composable (ColumnScope) -> Unit {
    @Composable
    override fun invoke(
        columnScope: ColumnScope,
    ) {
        with(columnScope) {
            // Spacing applies between every child, including the Spacer, so the gap between the
            // third line and the checkbox row is 6 + 8 + 6 = 20dp.
            Column(verticalArrangement = Arrangement.spacedBy(6.dp)) {
                AppText(stringResource(R.string.whats_new_line_1))
                AppText(stringResource(R.string.whats_new_line_2))
                AppText(stringResource(R.string.whats_new_line_3))
                Spacer(Modifier.height(8.dp))
                Row(verticalAlignment = Alignment.CenterVertically) {
                    // The change callback is remembered without keys, so one lambda instance is
                    // reused across recompositions and AppCheck is not handed a new callback each
                    // time.
                    AppCheck(
                        checked = whatsNewDontShow.value,
                        onCheckedChange = remember { { checked: Boolean -> setDontShowWhatsNew(whatsNewDontShow, checked) } },
                    )
                    AppText(
                        stringResource(R.string.whats_new_dont_show),
                        Modifier.padding(start = 4.dp),
                    )
                }
            }
        }
    }
}
