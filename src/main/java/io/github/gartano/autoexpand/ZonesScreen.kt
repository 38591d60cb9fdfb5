/*
 * The tap zones page ("zones"): master and preview switches with the width sliders, one card per
 * screen side whose four gesture rows pick a ZoneAction through a dropdown, the app and shortcut
 * pickers those rows open, the haptic toggle and the Anywhere- section. Every change is saved
 * under the key the hook reads: "zones_enabled", "zones_left_pct"/"zones_right_pct" (ints),
 * "zone_<side>_<gesture>", "zone_<side>_app_pkg", "zone_<side>_<gesture>_shortcut".
 */
package io.github.gartano.autoexpand

import android.content.Context
import android.content.pm.LauncherApps
import android.os.Process
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.mutableStateListOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.platform.testTag
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource
import io.github.gartano.autoexpand.ui.components.AppDialog
import io.github.gartano.autoexpand.ui.components.AppRow
import io.github.gartano.autoexpand.ui.components.Chevron
import io.github.gartano.autoexpand.ui.components.Hairline
import io.github.gartano.autoexpand.ui.theme.AppTheme
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import kotlinx.coroutines.withTimeoutOrNull

/** The package whose shortcuts the shortcut picker lists. */
internal const val ANYWHERE_PKG = "com.absinthe.anywhere_"

/**
 * Every gesture is addressed by its full pref key, such as "zone_left_double_tap_action". The
 * dropdown rows, both pickers and the saved prefs therefore share one string per gesture.
 */
@Composable
internal fun ZonesTab(page: SettingsFeaturePage) {
    val prefs = page.prefs
    val context = page.context
    // Holds 2 sides times 4 gestures, giving eight action states keyed by the pref they save to.
    val actions = mapOf(
        "zone_left_single_tap_action" to page.zLSingle, "zone_left_double_tap_action" to page.zLDouble,
        "zone_left_triple_tap_action" to page.zLTriple, "zone_left_long_press_action" to page.zLLong,
        "zone_right_single_tap_action" to page.zRSingle, "zone_right_double_tap_action" to page.zRDouble,
        "zone_right_triple_tap_action" to page.zRTriple, "zone_right_long_press_action" to page.zRLong,
    )
    // Uses the same eight keys for the shortcut states. Each shortcut is saved under the key plus
    // "_shortcut", such as "zone_right_long_press_action_shortcut", holding "package/id".
    val shortcuts = mapOf(
        "zone_left_single_tap_action" to page.zLSingleShortcut, "zone_left_double_tap_action" to page.zLDoubleShortcut,
        "zone_left_triple_tap_action" to page.zLTripleShortcut, "zone_left_long_press_action" to page.zLLongShortcut,
        "zone_right_single_tap_action" to page.zRSingleShortcut, "zone_right_double_tap_action" to page.zRDoubleShortcut,
        "zone_right_triple_tap_action" to page.zRTripleShortcut, "zone_right_long_press_action" to page.zRLongShortcut,
    )
    // Only the "zone_left" prefix is tested, so any other key, such as
    // "zone_right_single_tap_action", maps to the right side's package state.
    fun appPkgOf(prefKey: String) = if (prefKey.startsWith("zone_left")) page.zLAppPkg else page.zRAppPkg
    // Maps a key to its side's package pref by the same prefix rule.
    fun appPkgKey(prefKey: String) = if (prefKey.startsWith("zone_left")) "zone_left_app_pkg" else "zone_right_app_pkg"
    // A gesture's action is saved under its row key; "open_app" also saves the package for its side.
    val onActionChange = remember {
        { prefKey: String, action: String, pkg: String? ->
            actions[prefKey]?.value = action
            // The pref is written even when the key is not in the actions map, which leaves the
            // state untouched.
            onStringPref(prefs, context, prefKey, action)
            // The package is stored only for "open_app" with a non-null package. Picking any other
            // action leaves the side's last stored package in place.
            if (action == ZoneAction.OPEN_APP && pkg != null) {
                appPkgOf(prefKey).value = pkg
                onStringPref(prefs, context, appPkgKey(prefKey), pkg)
            }
        }
    }
    // Saves the shortcut "package/id" under the gesture key plus "_shortcut". The action itself is
    // set separately through onActionChange.
    val onShortcutChange = remember {
        { prefKey: String, data: String ->
            shortcuts[prefKey]?.value = data
            onStringPref(prefs, context, "${prefKey}_shortcut", data)
        }
    }
    // null means the app picker is closed. Otherwise it holds the gesture key that the picked app
    // is stored for.
    val appPickerFor = remember { mutableStateOf<String?>(null) }
    // Unlike the app picker, "" means closed here. Otherwise it holds the gesture key waiting for
    // a shortcut.
    val shortcutPickerFor = remember { mutableStateOf("") }
    // Any stored value other than "1" means off, and a missing key means on. This is the same test
    // TapZoneView applies before its haptic tick.
    val hapticEnabled = remember { mutableStateOf(prefs.getString("zones_haptic_enabled", "1") == "1") }
    // Checked once while the page stays composed. getPackageInfo throws for a missing package,
    // which gives false. An install made while the page is open is not seen.
    val anywhereInstalled = remember {
        try { context.packageManager.getPackageInfo(ANYWHERE_PKG, 0); true } catch (_: Exception) { false }
    }

    // Width and preview changes only touch state. The widths reach prefs, the prefs file and the
    // broadcasts only in onPreviewDone, which also ends the preview.
    SettingsCard(content = ZonesTabPanelContent(
        zonesEnabled = page.zonesEnabled.value,
        onEnabledChange = {
            page.zonesEnabled.value = it
            prefs.onToggle(context, page.scope, page.snackbar, page.rebootMsg, "zones_enabled", it)
        },
        zonesPreviewActive = page.zonesPreviewActive.value,
        onPreviewActiveChange = { page.zonesPreviewActive.value = it },
        zonesLeftPct = page.zonesLeftPct.intValue,
        onLeftPctChange = { page.zonesLeftPct.intValue = it },
        zonesRightPct = page.zonesRightPct.intValue,
        onRightPctChange = { page.zonesRightPct.intValue = it },
        onPreviewDone = {
            // Widths are ints, read back as ints by MainActivity and the hook.
            prefs.edit().putInt("zones_left_pct", page.zonesLeftPct.intValue)
                .putInt("zones_right_pct", page.zonesRightPct.intValue).apply()
            MainActivity.writePrefsFile(context)
            MainActivity.broadcastPref(context, "zones_left_pct", page.zonesLeftPct.intValue.toString())
            MainActivity.broadcastPref(context, "zones_right_pct", page.zonesRightPct.intValue.toString())
            page.zonesPreviewActive.value = false
        },
    ))
    // Builds the prefix "zone_left" or "zone_right", which ZoneSideCard joins with each gesture
    // suffix.
    for (side in listOf("left", "right")) {
        val p = "zone_$side"
        SettingsCard {
            // Each side shows its own package state. The pick callbacks open a picker by storing
            // the gesture key they receive.
            ZoneSideCard(
                sideLabel = stringResource(if (side == "left") R.string.zones_side_left else R.string.zones_side_right),
                prefPrefix = p,
                actions = actions, shortcuts = shortcuts, appPkg = appPkgOf(p).value,
                onPickApp = { appPickerFor.value = it },
                onPickShortcut = { shortcutPickerFor.value = it },
                onActionChange = onActionChange,
            )
        }
    }
    SettingsCard(content = ZonesTabHapticContent(prefs, context, hapticEnabled))
    SettingsCard { ZonesTabAnywhereContent(anywhereInstalled, context).Content() }

    // The list is remembered inside this branch, so closing the picker drops it and each opening
    // starts empty.
    if (appPickerFor.value != null) {
        val appList = remember { mutableStateListOf<ZonesTabAppEntry>() }
        // Runs once per opening. The apps load off the main thread and appear when the load
        // finishes.
        LaunchedEffect(Unit) { appList.addAll(withContext(Dispatchers.IO) { loadZonesAppEntries(context) }) }
        AppDialog(title = stringResource(R.string.zones_pick_app), onDismiss = { appPickerFor.value = null }) {
            // Forwards the picked key, action and package to onActionChange, so "open_app" also
            // saves the side's package.
            with(ZonesTabContent(appList, { k, a, pkg -> onActionChange(k, a, pkg) }, appPickerFor)) { invoke() }
        }
    }
    if (shortcutPickerFor.value.isNotEmpty()) {
        val shortcutList = remember { mutableStateListOf<ZonesTabShortcutEntry>() }
        val loaded = remember { mutableStateOf(false) }
        val timedOut = remember { mutableStateOf(false) }
        val search = remember { mutableStateOf("") }
        // withTimeoutOrNull gives null after SHORTCUT_TIMEOUT_MS. It also gives null when
        // loadAnywhereShortcuts itself returns null after an exception, so a failed read also
        // shows as timed out.
        LaunchedEffect(Unit) {
            val found = withTimeoutOrNull(SHORTCUT_TIMEOUT_MS) {
                withContext(Dispatchers.IO) { loadAnywhereShortcuts(context) }
            }
            if (found == null) timedOut.value = true else shortcutList.addAll(found)
            // Set in both outcomes, so an empty list can be told apart from one still loading.
            loaded.value = true
        }
        // Recomputed on every recomposition. An empty search matches every entry.
        val filtered = shortcutList.filter { it.label.contains(search.value, ignoreCase = true) }
        AppDialog(title = stringResource(R.string.zones_pick_shortcut), onDismiss = { shortcutPickerFor.value = "" }) {
            ZonesTabShortcutContent(
                shortcutList, filtered, { k, a, pkg -> onActionChange(k, a, pkg) }, onShortcutChange,
                loaded, timedOut, context, search, shortcutPickerFor,
            )(this)
        }
    }
}

/**
 * 5 seconds to read the shortcuts before the picker reports a timeout.
 */
private const val SHORTCUT_TIMEOUT_MS = 5_000L

/** Anywhere-'s pinned and dynamic shortcuts, sorted by label; null when they can't be read. */
private fun loadAnywhereShortcuts(context: Context): List<ZonesTabShortcutEntry>? = try {
    // A null LauncherApps yields an empty list rather than null.
    val launcher = context.getSystemService(LauncherApps::class.java)
    // Matches dynamic, pinned and manifest shortcuts of ANYWHERE_PKG only. If the system refuses
    // the query, it throws, and the outer catch returns null.
    val query = LauncherApps.ShortcutQuery().setPackage(ANYWHERE_PKG).setQueryFlags(
        LauncherApps.ShortcutQuery.FLAG_MATCH_DYNAMIC or LauncherApps.ShortcutQuery.FLAG_MATCH_PINNED or
            LauncherApps.ShortcutQuery.FLAG_MATCH_MANIFEST
    )
    // The display name falls back to the package name when the label can't be read. Each entry's
    // label likewise falls back to its shortcut id.
    val appName = try {
        context.packageManager.getApplicationLabel(context.packageManager.getApplicationInfo(ANYWHERE_PKG, 0)).toString()
    } catch (_: Exception) { ANYWHERE_PKG }
    (launcher?.getShortcuts(query, Process.myUserHandle()) ?: emptyList())
        .map { ZonesTabShortcutEntry(it.`package`, it.id, it.shortLabel?.toString() ?: it.id, appName) }
        .sortedWith(ShortcutLabelOrder())
} catch (_: Exception) { null }

/** One side's card: the four gesture rows of [ZoneSideCardContent] fed from the page's states. */
@Composable
private fun ZoneSideCard(
    sideLabel: String,
    prefPrefix: String,
    actions: Map<String, MutableState<String>>,
    shortcuts: Map<String, MutableState<String>>,
    appPkg: String,
    onPickApp: (String) -> Unit,
    onPickShortcut: (String) -> Unit,
    onActionChange: (String, String, String?) -> Unit,
) {
    // getValue throws for a key not in the map, so prefPrefix must be "zone_left" or "zone_right".
    // An empty stored action shows as "none".
    fun action(row: String) = actions.getValue("${prefPrefix}_$row").value.ifEmpty { ZoneAction.NONE }
    // This order fixes which action fills each of ZoneSideCardContent's four positions.
    val rows = listOf("single_tap_action", "double_tap_action", "triple_tap_action", "long_press_action")
    // The shortcut map is keyed by row suffix and holds that gesture's "package/id".
    ZoneSideCardContent(
        sideLabel, action(rows[0]), action(rows[1]), action(rows[2]), action(rows[3]), prefPrefix,
        rows.associateWith { shortcuts.getValue("${prefPrefix}_$it").value }, appPkg,
        onPickApp, onPickShortcut, onActionChange,
    ).Content()
}

/**
 * A gesture row: its label, the chosen action (with the app or shortcut it runs) and a dropdown of
 * ZoneAction.ALL that reports the picked key to [onSelect].
 */
@Composable
internal fun ActionDropdownRow(label: String, action: String, appPkg: String, shortcutData: String, onSelect: (String) -> Unit) {
    val expanded = remember { mutableStateOf(false) }
    val colors = AppTheme.colors
    // Only "open_app" shows its package and only "launch_shortcut" shows its "package/id". An
    // example description is "Launch shortcut · pkg/id"; other actions show their label alone.
    val detail = when (action) {
        ZoneAction.OPEN_APP -> appPkg
        ZoneAction.LAUNCH_SHORTCUT -> shortcutData
        else -> ""
    }
    Box {
        AppRow(
            title = label,
            modifier = Modifier.testTag("zone_row_$label"),
            description = ZoneAction.labelOf(action) + if (detail.isNotEmpty()) " · $detail" else "",
            end = { Chevron() },
            onClick = { expanded.value = true },
        )
    }
    // The action list opens as a dialog, and expanded is passed in so the content can close it.
    if (expanded.value) {
        AppDialog(title = label, onDismiss = { expanded.value = false }) {
            ActionDropdownRowContent(onSelect, action, colors, expanded)(this)
        }
    }
}

/**
 * One row of the shortcut picker: picking it stores the shortcut ("package/id") for the pending
 * gesture key, sets that gesture to "launch_shortcut" and closes the picker.
 */
@Composable
internal fun LazyItemScope.ZonesTabShortcutItem(
    list: List<ZonesTabShortcutEntry>,
    idx: Int,
    onActionChange: (String, String, String) -> Unit,
    onShortcutChange: (String, String) -> Unit,
    pickerFor: MutableState<String>,
    search: MutableState<String>,
) {
    // idx must be within list's range, or the lookup throws.
    val entry = list[idx]
    Column {
        // Stores the shortcut before setting the action. The package passed to onActionChange is
        // ignored, because it is saved only for "open_app". Clearing pickerFor closes the dialog,
        // and the search is reset for the next opening.
        AppRow(entry.label, description = entry.appName, onClick = {
            val key = pickerFor.value
            onShortcutChange(key, "${entry.packageName}/${entry.shortcutId}")
            onActionChange(key, ZoneAction.LAUNCH_SHORTCUT, entry.packageName)
            pickerFor.value = ""
            search.value = ""
        })
        // A divider follows each shortcut row.
        Hairline()
    }
}

// The page's state handlers as the Java glue calls them (StateActionHandler, StateUpdater,
// MutableStateAction); each returns Unit, the result of the glue's Function0/Function1.

/** Flips both switches' states together. */
fun toggleZoneStates(first: MutableState<Boolean>, second: MutableState<Boolean>): Any {
    // Flips each state on its own and returns Unit as Any for the caller.
    first.value = !first.value
    second.value = !second.value
    return Unit
}

/**
 * This and the next three functions are identical. Each replaces the state with value and returns
 * Unit.
 */
fun onZoneNameChange(state: MutableState<String>, value: String): Any = Unit.also { state.value = value }
fun onZoneQueryChange(state: MutableState<String>, value: String): Any = Unit.also { state.value = value }
fun onZoneLabelChange(state: MutableState<String>, value: String): Any = Unit.also { state.value = value }
fun onZoneValueChange(state: MutableState<String>, value: String): Any = Unit.also { state.value = value }

/**
 * Inverts the state and returns Unit.
 */
fun onZonesToggle(state: MutableState<Boolean>): Any = Unit.also { state.value = !state.value }
/**
 * Sets the state true whatever it held.
 */
fun onZonesOpen(state: MutableState<Boolean>): Any = Unit.also { state.value = true }
/**
 * Sets the state false whatever it held.
 */
fun onZonesClose(state: MutableState<Boolean>): Any = Unit.also { state.value = false }
