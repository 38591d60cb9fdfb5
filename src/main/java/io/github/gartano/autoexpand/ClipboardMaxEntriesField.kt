/*
 * Shows a single-line numeric text field for the clipboard's maximum entry count, bound to a
 * shared MutableState<String>. Each edit is reduced to its digits, written back to that state,
 * then handed to onStringPref under "clipboard_max_entries".
 */
package io.github.gartano.autoexpand

import android.content.Context
import android.content.SharedPreferences
import androidx.compose.animation.AnimatedVisibilityScope
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.input.KeyboardType
import androidx.compose.ui.unit.dp
import io.github.gartano.autoexpand.ui.components.AppTextField

internal class ClipboardMaxEntriesField(private val prefs: SharedPreferences, private val context: Context, private val clipboardMaxEntries: MutableState<String>) : @Composable (AnimatedVisibilityScope) -> Unit {
  @Composable
  override operator fun invoke(AnimatedVisibility: AnimatedVisibilityScope) {
    // The field displays clipboardMaxEntries.value rather than the raw input, so non-digits never
    // appear. For example, typing "2a5" shows "25" and passes "25" on.
    AppTextField(value = clipboardMaxEntries.value, onValueChange = remember(prefs, context) { { newValue: String ->
        // Only digits are kept in the stored value
        clipboardMaxEntries.value = newValue.filter { it.isDigit() }
        // Reads the state after the assignment, so onStringPref receives the filtered text, not
        // newValue.
        onStringPref(prefs, context, "clipboard_max_entries", clipboardMaxEntries.value)
      } }, label = stringResource(R.string.keyboard_clipboard_max_title), supportingText = stringResource(R.string.keyboard_clipboard_max_desc), modifier = Modifier.fillMaxWidth().padding(horizontal = 16.dp, vertical = 4.dp).padding(bottom = 8.dp), singleLine = true, keyboardType = KeyboardType.Number)
  }
}
