/*
 * Shows two fixed-option pickers for image clipboard limits, with a muted note beneath them. Each
 * picker takes its current selection from a MutableState owned by the caller. On a pick, it writes
 * the chosen option string into that state and passes it to onStringPref under its own key,
 * clip_img_max_entries or clip_img_max_mb. Values stay strings from the option lists through to
 * the preference call, so a pick of 100 entries is handed on as the text "100".
 */
package io.github.gartano.autoexpand

import android.content.Context
import android.content.SharedPreferences
import androidx.compose.animation.AnimatedVisibilityScope
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.padding
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp
import io.github.gartano.autoexpand.ui.components.AppText
import io.github.gartano.autoexpand.ui.theme.AppTheme

/**
 * Two compact ChoiceRows: image entry count cap (20/50/100) and total image
 * storage MB (25/50/100/200), followed by a note, shown inside the parent
 * AnimatedVisibility.
 */
class ClipImageLimitsContent(
    private val prefs: SharedPreferences,
    private val context: Context,
    private val clipImgMaxEntries: MutableState<String>,
    private val clipImgMaxMb: MutableState<String>,
) {
    /**
     * Both states are read here during composition, so a selection made in either row is reflected
     * the next time this content recomposes.
     */
    @Composable
    fun AnimatedVisibilityScope.invoke() {
        // The rows share one callback pattern, setting state and then calling onStringPref. The MB
        // row adds suffix " MB", but its option strings and the value passed on remain bare
        // numbers such as "200".
        Column {
            // Image entries
            ChoiceRow(
                title = stringResource(R.string.keyboard_images_count_title),
                options = listOf("20", "50", "100"),
                selected = clipImgMaxEntries.value,
                onSelect = {
                    // Update the local state first, then persist the selection
                    clipImgMaxEntries.value = it
                    onStringPref(prefs, context, "clip_img_max_entries", it)
                },
            )
            // Image MB limit
            ChoiceRow(
                title = stringResource(R.string.keyboard_images_mb_title),
                options = listOf("25", "50", "100", "200"),
                selected = clipImgMaxMb.value,
                onSelect = {
                    clipImgMaxMb.value = it
                    onStringPref(prefs, context, "clip_img_max_mb", it)
                },
                suffix = " MB",
            )
            // The note takes no state and no callback, and its text comes only from the string
            // resource, styled small and in the muted theme colour.
            AppText(
                stringResource(R.string.keyboard_images_note),
                style = AppTheme.type.bodySmall,
                color = AppTheme.colors.muted,
                modifier = Modifier.padding(horizontal = 16.dp, vertical = 8.dp),
            )
        }
    }
}
