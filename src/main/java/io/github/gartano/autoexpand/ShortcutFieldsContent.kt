/*
 * Shows two editable multi-line text fields whose values live in MutableState holders owned by the
 * caller and are handed to onStringPref on every change. The class holds the prefs, context and
 * both states, and its one composable reads the states on each recomposition, so a callback's
 * write shows up at once. The two fields differ only in preference key, label and the supporting
 * text on the second field.
 */
package io.github.gartano.autoexpand

import android.content.Context
import android.content.SharedPreferences
import androidx.compose.animation.AnimatedVisibilityScope
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp
import io.github.gartano.autoexpand.ui.components.AppTextField

/**
 * Two freeform text fields for the keyboard shortcuts, shown inside the
 * parent AnimatedVisibility.
 */
class ShortcutFieldsContent(
    private val prefs: SharedPreferences,
    private val context: Context,
    private val shortcut1: MutableState<String>,
    private val shortcut2: MutableState<String>,
) {
    /**
     * As an extension on AnimatedVisibilityScope, invoke can only be called where such a scope is
     * the receiver, for example inside an AnimatedVisibility content lambda.
     */
    @Composable
    fun AnimatedVisibilityScope.invoke() {
        // Fields appear in call order, under the keys shortcut_text_1 and shortcut_text_2;
        // singleLine set to false with maxLines 3 lets a longer shortcut wrap while keeping each
        // field at most three lines tall.
        Column {
            // Shortcut 1
            AppTextField(
                value = shortcut1.value,
                label = stringResource(R.string.keyboard_shortcut1_title),
                modifier = Modifier.fillMaxWidth().padding(horizontal = 16.dp, vertical = 4.dp),
                onValueChange = {
                    // Update the local state first, then persist the new text
                    shortcut1.value = it
                    onStringPref(prefs, context, "shortcut_text_1", it)
                },
                singleLine = false,
                maxLines = 3,
            )
            // Shortcut 2
            AppTextField(
                value = shortcut2.value,
                label = stringResource(R.string.keyboard_shortcut2_title),
                supportingText = stringResource(R.string.keyboard_shortcut2_desc),
                modifier = Modifier.fillMaxWidth().padding(horizontal = 16.dp, vertical = 4.dp),
                onValueChange = {
                    shortcut2.value = it
                    onStringPref(prefs, context, "shortcut_text_2", it)
                },
                singleLine = false,
                maxLines = 3,
            )
        }
    }
}
