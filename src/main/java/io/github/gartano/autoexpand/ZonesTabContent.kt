/*
 * Draws the app picker body inside the caller's Column through an operator invoke on ColumnScope.
 * While the shared SnapshotStateList is empty it shows a muted loading text. Reading that list
 * subscribes this body to it, so when entries arrive it recomposes and a scrolling list of app
 * rows takes the hint's place. Tapping a row passes the chosen package to onActionChange with
 * action "open_app", tagged with whatever key appPickerFor holds.
 *
 * The shortcut picker's body, ZonesTabShortcutContent, follows below.
 */
package io.github.gartano.autoexpand

import android.content.Context
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.items
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.remember
import androidx.compose.runtime.snapshots.SnapshotStateList
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp
import io.github.gartano.autoexpand.ui.components.AppRow
import io.github.gartano.autoexpand.ui.components.AppText
import io.github.gartano.autoexpand.ui.components.AppTextField
import io.github.gartano.autoexpand.ui.components.Hairline
import io.github.gartano.autoexpand.ui.theme.AppTheme

/** Body of the app picker dialog in the zones tab: a loading hint until the app list is filled. */
class ZonesTabContent(
    private val appList: SnapshotStateList<ZonesTabAppEntry>,
    private val onActionChange: (pkg: String, action: String, custom: String) -> Unit,
    private val appPickerFor: MutableState<String?>
) {
    @Composable
    operator fun ColumnScope.invoke() {
        if (appList.isEmpty()) {
            AppText(
                text = stringResource(R.string.common_loading),
                style = AppTheme.type.bodySmall,
                color = AppTheme.colors.muted,
                modifier = Modifier.padding(vertical = 12.dp)
            )
        } else {
            // Height is capped at 420dp so a long app list scrolls inside the dialog instead of
            // stretching it.
            LazyColumn(
                modifier = Modifier
                    .fillMaxWidth()
                    .heightIn(max = 420.dp)
            ) {
                items(appList) { entry ->
                    Column {
                        // appPickerFor.value is read when the row is tapped, so the callback
                        // gets the key current at click time.
                        AppRow(entry.name, onClick = AppPickerAction(onActionChange, entry, appPickerFor))
                        Hairline()
                    }
                }
            }
        }
    }
}

/*
 * Shortcut picker:
 * Draws the zones tab shortcut picker as a full-width Compose column whose content is picked from
 * caller-owned state. It checks shortcutsLoaded, shortcutTimedOut and whether shortcutList is
 * empty, in that order, and shows the matching message or the search field and rows. The search
 * text lives in shortcutSearch, which the field reads and writes back through
 * updateShortcutSearch. Rows come from filteredShortcuts, not shortcutList. Each row is drawn by
 * ZonesTabShortcutItem with that list, its index, both callbacks and the picker and search states.
 */
/**
 * Shortcut picker dialog content for the zones tab. The setup-check (loading / timed-out / empty)
 * sequence renders one of three mutually-exclusive placeholders; only when the list is
 * loaded, non-empty and not errored does it fall through to search + items.
 */
class ZonesTabShortcutContent(
    private val shortcutList: SnapshotStateList<ZonesTabShortcutEntry>,
    private val filteredShortcuts: List<ZonesTabShortcutEntry>,
    private val onActionChange: (packageName: String, shortcutId: String, action: String) -> Unit,
    private val onShortcutChange: (packageName: String, shortcutId: String) -> Unit,
    private val shortcutsLoaded: MutableState<Boolean>,
    private val shortcutTimedOut: MutableState<Boolean>,
    private val context: Context,
    private val shortcutSearch: MutableState<String>,
    private val shortcutPickerFor: MutableState<String>,
) {
    /**
     * As an operator, an instance can be called like a composable function, e.g. content(scope),
     * from inside a composition.
     */
    @Composable
    operator fun invoke(columnScope: ColumnScope) {
        Column(
            modifier = Modifier.fillMaxWidth(),
            verticalArrangement = Arrangement.Top,
            horizontalAlignment = Alignment.Start,
        ) {
            // Branch order sets priority: while shortcutsLoaded is false the loading text shows
            // even if shortcutTimedOut is true, so loaded=false, timedOut=true still shows
            // loading.
            when {
                !shortcutsLoaded.value -> {
                    // The loading text is centered with 24dp padding on every side.
                    Box(
                        modifier = Modifier.fillMaxWidth().padding(24.dp),
                        contentAlignment = Alignment.Center,
                    ) {
                        AppText(
                            text = stringResource(R.string.common_loading),
                            style = AppTheme.type.bodySmall,
                            color = AppTheme.colors.muted,
                        )
                    }
                }
                // Reached only after loading has finished, so a timeout that happens after a
                // successful load still replaces the list.
                shortcutTimedOut.value -> {
                    AppText(
                        text = stringResource(R.string.zones_anywhere_error),
                        modifier = Modifier.padding(8.dp),
                        style = AppTheme.type.bodySmall,
                        color = AppTheme.colors.muted,
                    )
                }
                // The emptiness test uses the full shortcutList. A search that matches nothing
                // therefore falls to the else branch and shows the field over an empty list rather
                // than a placeholder.
                shortcutList.isEmpty() -> {
                    // Differentiate between "not installed" and "no shortcuts created"
                    val isInstalled = remember {
                        // getPackageInfo throws when the hard-coded package is absent, and any
                        // exception is turned into false. Flag 0 asks for no extra package
                        // details.
                        try { context.packageManager.getPackageInfo("com.absinthe.anywhere_", 0); true }
                        catch (_: Exception) { false }
                    }
                    AppText(
                        text = stringResource(
                            if (isInstalled) R.string.zones_anywhere_empty
                            else R.string.zones_anywhere_missing
                        ),
                        modifier = Modifier.padding(8.dp),
                        style = AppTheme.type.bodySmall,
                        color = AppTheme.colors.muted,
                    )
                }
                else -> {
                    // Reading .value here subscribes this composable, so each change to
                    // shortcutSearch recomposes the field with the new text.
                    val shortcutSearchValue = shortcutSearch.value
                    // Resolved outside the field because stringResource can only be called from
                    // composable code.
                    val searchPlaceholder = stringResource(R.string.zones_search)
                    AppTextField(
                        value = shortcutSearchValue,
                        onValueChange = { updateShortcutSearch(shortcutSearch, it) },
                        modifier = Modifier.fillMaxWidth().padding(bottom = 8.dp),
                        label = searchPlaceholder,
                        singleLine = true,
                    )
                    // The list is capped at 420dp in height, and entries beyond that scroll inside
                    // it.
                    LazyColumn(
                        modifier = Modifier.fillMaxWidth().heightIn(max = 420.dp),
                    ) {
                        // Passing the LazyColumn receiver as scope lets the companion helper add
                        // items to this list.
                        buildShortcutItems(
                            list = filteredShortcuts,
                            onActionChange = onActionChange,
                            onShortcutChange = onShortcutChange,
                            pickerFor = shortcutPickerFor,
                            search = shortcutSearch,
                            scope = this,
                        )
                    }
                }
            }
        }
    }

    companion object {
        /**
         * Writes the value as given, with no trimming, so an empty string clears the search.
         */
        fun updateShortcutSearch(state: MutableState<String>, value: String) {
            state.value = value
        }

        /**
         * Adds one lazy item per entry of list, so a list of 3 entries yields indices 0, 1 and 2.
         */
        fun buildShortcutItems(
            list: List<ZonesTabShortcutEntry>,
            onActionChange: (String, String, String) -> Unit,
            onShortcutChange: (String, String) -> Unit,
            pickerFor: MutableState<String>,
            search: MutableState<String>,
            scope: androidx.compose.foundation.lazy.LazyListScope,
        ) {
            // With key set to null, items are identified by position. After the filter changes,
            // state kept inside a row stays with its index, not with its entry.
            scope.items(
                count = list.size,
                key = null,
            ) { idx ->
                ZonesTabShortcutItem(
                    list = list,
                    idx = idx,
                    onActionChange = onActionChange,
                    onShortcutChange = onShortcutChange,
                    pickerFor = pickerFor,
                    search = search,
                )
            }
        }
    }
}
