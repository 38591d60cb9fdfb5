/*
 * The Snapper's history screen: every shot kept in SnapHistoryDb, newest first, with its picture
 * and recognised text. A tap copies the text, the star keeps a shot past the history limit and
 * the bin deletes it. Opened from the Snapper page.
 */
package io.github.gartano.autoexpand

import android.content.ClipData
import android.content.ClipboardManager
import android.content.Context
import android.graphics.BitmapFactory
import android.os.Bundle
import androidx.activity.ComponentActivity
import androidx.activity.compose.setContent
import androidx.compose.foundation.Image
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.items
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.Composer
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.asImageBitmap
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp
import io.github.gartano.autoexpand.ui.components.AppRow
import io.github.gartano.autoexpand.ui.components.AppScreen
import io.github.gartano.autoexpand.ui.components.AppText
import io.github.gartano.autoexpand.ui.theme.AutoExpandTheme

class SnapHistoryActivity : ComponentActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContent { AutoExpandTheme { SnapHistoryScreen(onBack = { finish() }) } }
    }
}

@Composable
fun SnapHistoryScreen(onBack: () -> Unit) {
    val context = LocalContext.current
    val db = remember { SnapHistoryDb(context) }
    val entries = remember { mutableStateOf<List<SnapHistoryDb.Entry>>(emptyList()) }
    val loading = remember { mutableStateOf(true) }
    LaunchedEffect(Unit) { reloadHistory(db, entries, loading) }
    AppScreen(title = stringResource(R.string.snapper_history_title), onBack = onBack) {
        if (!loading.value && entries.value.isEmpty()) {
            AppText(stringResource(R.string.snapper_history_empty))
        }
        LazyColumn {
            items(entries.value, key = { it.id }) { entry ->
                renderEntryContent(
                    entry,
                    onClick = { copyText(context, entry.text) },
                    starToggle = { db.setStarred(entry.id, !entry.starred); reloadHistory(db, entries, loading) },
                    onLongPress = { copyText(context, entry.text) },
                    onDelete = { db.delete(entry.id); reloadHistory(db, entries, loading) },
                )
            }
        }
    }
}

@Composable
private fun renderEntryContent(
    entry: SnapHistoryDb.Entry,
    onClick: () -> Unit,
    starToggle: () -> Unit,
    onLongPress: () -> Unit,
    onDelete: () -> Unit,
) {
    val bitmap = remember(entry.id) { BitmapFactory.decodeByteArray(entry.png, 0, entry.png.size) }
    AppRow(
        title = entry.text.ifBlank { stringResource(R.string.snapper_history_no_text) },
        description = java.text.DateFormat.getDateTimeInstance().format(java.util.Date(entry.time)),
        leading = bitmap?.let { { Image(it.asImageBitmap(), null, Modifier.size(56.dp)) } },
        end = {
            TextButton(onClick = starToggle) { AppText(if (entry.starred) "★" else "☆") }
            TextButton(onClick = onDelete) { AppText(stringResource(R.string.snapper_history_delete)) }
        },
        onClick = onClick,
    )
}

private fun copyText(context: Context, text: String) {
    context.getSystemService(ClipboardManager::class.java)?.setPrimaryClip(ClipData.newPlainText("snap", text))
}

/** Reads the history again into [entries]; [loading] is true until it is read. */
fun reloadHistory(db: SnapHistoryDb, entries: MutableState<List<SnapHistoryDb.Entry>>, loading: MutableState<Boolean>) {
    entries.value = db.all()
    loading.value = false
}

/** The restart entry the Java glue (ComposeKeyBinder) calls to recompose the screen. */
@Suppress("UNCHECKED_CAST")
fun SnapHistoryScreenRestart(onBack: () -> Unit, changed: Int, composer: Composer, force: Int) {
    val screen: @Composable () -> Unit = { SnapHistoryScreen(onBack) }
    (screen as (Composer, Int) -> Unit).invoke(composer, changed or 1)
}

/** One history row, in the form the Java glue (EntryRenderer) calls. */
@Suppress("UNCHECKED_CAST")
fun renderEntry(
    entry: SnapHistoryDb.Entry, onClick: () -> Unit, starToggle: () -> Unit, onLongPress: () -> Unit,
    onDelete: () -> Unit, flags: Int, composer: Composer, changed: Int,
) {
    val row: @Composable () -> Unit = { renderEntryContent(entry, onClick, starToggle, onLongPress, onDelete) }
    (row as (Composer, Int) -> Unit).invoke(composer, flags or 1)
}

fun onHistoryToggle(state: MutableState<Boolean>) { state.value = !state.value }
fun onHistoryOpen(state: MutableState<Boolean>) { state.value = true }
fun onHistoryClose(state: MutableState<Boolean>) { state.value = false }
