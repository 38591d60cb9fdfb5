/*
 * One feature's settings page: built by SettingsScreenContent from the feature key and the state
 * holders, in the order it passes them, and run at once; invoke shows the page for the key.
 */
package io.github.gartano.autoexpand

import android.content.Context
import android.content.SharedPreferences
import androidx.compose.foundation.layout.Column
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.MutableFloatState
import androidx.compose.runtime.MutableIntState
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.res.stringResource
import io.github.gartano.autoexpand.ui.components.AppDialog
import io.github.gartano.autoexpand.hook.notif.diag.DiagSnapshot
import io.github.gartano.autoexpand.report.ConsentState
import io.github.gartano.autoexpand.report.DiagParser
import io.github.gartano.autoexpand.report.ReportController
import io.github.gartano.autoexpand.report.ReportUiState
import io.github.gartano.autoexpand.ui.components.AppSnackbarState
import io.github.gartano.autoexpand.ui.report.SystemBehaviourUi
import io.github.gartano.autoexpand.ui.report.SystemHealth
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

/**
 * Holds every settings state holder as a constructor property and, when invoked, composes the page
 * for the feature key, handing each branch's subset of holders to the section objects or
 * composables that draw it. Some holders feed more than one branch: shotToClipboard reaches both
 * the snapper page and the keyboard buttons card, so a change made on one shows on the other. Most
 * section objects are built inline during composition without remember, so each recomposition
 * makes fresh ones, and their state lasts only through the holders passed in. Within this method
 * only the notifications branch launches a coroutine, which fills the three diagnostic holders.
 */
internal class SettingsFeaturePage(
    val feature: String,
    val prefs: SharedPreferences,
    val context: Context,
    val scope: CoroutineScope,
    val rebootMsg: String,
    val shadeEnabled: MutableState<Boolean>,
    val snackbar: AppSnackbarState,
    val headsUpEnabled: MutableState<Boolean>,
    val headsUpMaxLines: MutableState<String>,
    val maxLinesShade: MutableState<Boolean>,
    val lockscreenEnabled: MutableState<Boolean>,
    val groupParentsEnabled: MutableState<Boolean>,
    val groupChildrenEnabled: MutableState<Boolean>,
    val headsupPopupEnabled: MutableState<Boolean>,
    val disableHeadsupHooks: MutableState<Boolean>,
    val diagSnapshot: MutableState<DiagSnapshot?>,
    val diagUnavailable: MutableState<String>,
    val diagStale: MutableState<String>,
    val excludedCount: MutableIntState,
    val backHapticEnabled: MutableState<Boolean>,
    val keepScreenOnEnabled: MutableState<Boolean>,
    val systemColorFixEnabled: MutableState<Boolean>,
    val globalSearchEnterEnabled: MutableState<Boolean>,
    val reportController: ReportController,
    val reportBackend: State<ReportUiState>,
    val reportConsent: MutableState<ConsentState?>,
    val kbEnhancerEnabled: MutableState<Boolean>,
    val toolbarMultiplier: MutableFloatState,
    val buttonMultiplier: MutableFloatState,
    val btnClipboardEnabled: MutableState<Boolean>,
    val clipFullText: MutableState<Boolean>,
    val clipImages: MutableState<Boolean>,
    val clipImgMaxEntries: MutableState<String>,
    val clipImgMaxMb: MutableState<String>,
    val shotCapture: MutableState<Boolean>,
    val shotToClipboard: MutableState<Boolean>,
    val clipboardMaxEntries: MutableState<String>,
    val btnPasteEnabled: MutableState<Boolean>,
    val btnSelectAllEnabled: MutableState<Boolean>,
    val btnCursorEnabled: MutableState<Boolean>,
    val btnTrackpadEnabled: MutableState<Boolean>,
    val trackpadHaptics: MutableState<Boolean>,
    val btnSelectMode: MutableState<Boolean>,
    val btnShortcutEnabled: MutableState<Boolean>,
    val shortcut1: MutableState<String>,
    val shortcut2: MutableState<String>,
    val vibStrength: MutableIntState,
    val hasAccelerometer: Boolean,
    val undoEnabled: MutableState<Boolean>,
    val undoButtonEnabled: MutableState<Boolean>,
    val shakeUndoEnabled: MutableState<Boolean>,
    val shakeSensitivity: MutableFloatState,
    val snapperMasterEnabled: MutableState<Boolean>,
    val snapperMethod: MutableState<String>,
    val snapperButtonSide: MutableState<String>,
    val snapperDoubleTap: MutableState<Boolean>,
    val snapperHistLimit: MutableState<String>,
    val zonesEnabled: MutableState<Boolean>,
    val zonesPreviewActive: MutableState<Boolean>,
    val zonesLeftPct: MutableIntState,
    val zonesRightPct: MutableIntState,
    val zLSingle: MutableState<String>,
    val zLDouble: MutableState<String>,
    val zLTriple: MutableState<String>,
    val zLLong: MutableState<String>,
    val zRSingle: MutableState<String>,
    val zRDouble: MutableState<String>,
    val zRTriple: MutableState<String>,
    val zRLong: MutableState<String>,
    val zLAppPkg: MutableState<String>,
    val zRAppPkg: MutableState<String>,
    val zLSingleShortcut: MutableState<String>,
    val zLDoubleShortcut: MutableState<String>,
    val zLTripleShortcut: MutableState<String>,
    val zLLongShortcut: MutableState<String>,
    val zRSingleShortcut: MutableState<String>,
    val zRDoubleShortcut: MutableState<String>,
    val zRTripleShortcut: MutableState<String>,
    val zRLongShortcut: MutableState<String>,
) {
    @Composable
    operator fun invoke() {
        // Keys match the Routes constants, plus "testing", which has no constant. The when has no
        // else branch, so any other key composes nothing and raises no error.
        when (feature) {
            "guide" -> {
                // The what's-new dialog opens with the page until "don't show again" is saved.
                val whatsNewDontShow = remember { mutableStateOf(prefs.getBoolean("whats_new_dont_show", false)) }
                // Seeded once from the saved flag on first composition and kept by remember, so
                // ticking the box inside the dialog does not close it; only onDismiss hides it.
                val showWhatsNew = remember { mutableStateOf(!whatsNewDontShow.value) }
                // Shares whatsNewDontShow with the dialog content, and onDismiss saves whatever
                // value that holder has at that moment.
                val whatsNew = remember { WhatsNewContent(whatsNewDontShow) }
                if (showWhatsNew.value) {
                    // Dismissing always hides the dialog for as long as this branch stays
                    // composed. The next time the page is entered, the dialog opens again only if
                    // the saved flag is still false.
                    AppDialog(
                        title = stringResource(R.string.whats_new_title),
                        onDismiss = {
                            prefs.edit().putBoolean("whats_new_dont_show", whatsNewDontShow.value).apply()
                            showWhatsNew.value = false
                        },
                        confirmText = stringResource(R.string.common_close),
                        content = { whatsNew(this) },
                    )
                }
                // Each section is a pair of resolved strings, a title and a description, so adding
                // a feature to the help list takes two new string resources here.
                GuideCard(
                    title = stringResource(R.string.home_section_help),
                    sections = listOf(
                        stringResource(R.string.home_notifications_title) to stringResource(R.string.home_notifications_desc),
                        stringResource(R.string.home_snapper_title) to stringResource(R.string.home_snapper_desc),
                        stringResource(R.string.home_zones_title) to stringResource(R.string.home_zones_desc),
                        stringResource(R.string.home_keyboard_title) to stringResource(R.string.home_keyboard_desc),
                        stringResource(R.string.home_system_title) to stringResource(R.string.home_system_desc),
                    ),
                )
            }
            "testing" -> TestingScreen(prefs) { key, checked ->
                prefs.onToggle(context, scope, snackbar, rebootMsg, key, checked)
            }
            "zones" -> ZonesTab(this)
            "snapper" -> SnapperSettingsCard(
                prefs, context, scope, snackbar, rebootMsg, snapperMasterEnabled, snapperMethod,
                snapperButtonSide, snapperDoubleTap, snapperHistLimit, shotToClipboard,
            )
            "keyboard" -> {
                // with makes the section object the receiver, so Content runs with both that
                // object and the card's scope in reach.
                SettingsCard { with(KeyboardEnhancerSection(prefs, context, scope, rebootMsg, kbEnhancerEnabled, snackbar)) { Content() } }
                // Unlike the enhancer section, this one gets no coroutine scope, reboot message or
                // snackbar, only the preferences, the context and the two multiplier holders.
                SettingsCard { with(KeyboardSizeSection(prefs, context, toolbarMultiplier, buttonMultiplier)) { Content() } }
                SettingsCard {
                    // Bundles the buttons card's holders into one SettingsScope, which
                    // SettingsCardContent and its option blocks read as their context parameter.
                    with(SettingsScope(prefs, context, scope, rebootMsg, snackbar, btnClipboardEnabled, clipFullText, clipImages,
                        clipImgMaxEntries, clipImgMaxMb, shotCapture, shotToClipboard, clipboardMaxEntries, btnPasteEnabled,
                        btnSelectAllEnabled, btnCursorEnabled, btnTrackpadEnabled, trackpadHaptics, btnSelectMode,
                        btnShortcutEnabled, shortcut1, shortcut2)) { SettingsCardContent() }
                }
                // The section object is invoked as a function with the card's scope passed in
                // explicitly.
                SettingsCard { VibrationStrengthSection(prefs, context, vibStrength)(this) }
                SettingsCard {
                    // hasAccelerometer is a plain Boolean fixed when the page is built, not a
                    // state holder, so it cannot change while the page is shown.
                    UndoSettingsCard(undoEnabled, undoButtonEnabled, hasAccelerometer, shakeUndoEnabled, shakeSensitivity,
                        prefs, context, scope, rebootMsg, snackbar)(this)
                }
            }
            "notifications" -> Column {
                // Opening the page asks SystemUI for a live dump, off the main thread (the reply
                // comes on the main looper); without one the states take the last stored dump,
                // marked stale with the live error; with neither, diagUnavailable holds that error.
                LaunchedEffect(Unit) {
                    // Keyed on Unit, the effect runs once each time this branch enters
                    // composition, and it is cancelled if the branch leaves before the load
                    // finishes.
                    val live = withContext(Dispatchers.IO) { loadLiveDiag(context) }
                    // Parsing happens only when the live reply carries text; a null text leaves
                    // parsed null.
                    val parsed = live.text?.let(DiagParser::parse)
                    // The live error takes precedence over a parse error, and the result is empty
                    // when neither is present. For example, text that parses with error "x" and no
                    // live error gives "x".
                    val error = live.error ?: parsed?.error.orEmpty()
                    // The stored dump is read only when the live reply yields no snapshot, which
                    // avoids a second disk read on success.
                    val cached = if (parsed?.snapshot == null) withContext(Dispatchers.IO) { loadCachedDiag(context) } else null
                    // A live snapshot wins over the cached one, and the value is null when neither
                    // exists.
                    diagSnapshot.value = parsed?.snapshot ?: cached?.snapshot
                    // Set only when the shown snapshot comes from the cache, and it then holds the
                    // live error string.
                    diagStale.value = if (parsed?.snapshot == null && cached?.snapshot != null) error else ""
                    // Reads diagSnapshot as assigned just above, so this line must stay after that
                    // assignment.
                    diagUnavailable.value = if (diagSnapshot.value == null) error else ""
                }
                // Gets the shade and heads-up holders, along with the reboot message and snackbar
                // for its toggles.
                AutoExpandSection(
                    prefs, context, scope, rebootMsg, shadeEnabled, snackbar,
                    headsUpEnabled, headsUpMaxLines, maxLinesShade, lockscreenEnabled,
                )
                // The card object is invoked with the Column's scope as its argument.
                GroupSettingsCard(groupParentsEnabled, groupChildrenEnabled, prefs, context, scope, rebootMsg, snackbar)(this)
                with(HeadsupPopupToggleRow(prefs, context, scope, rebootMsg, headsupPopupEnabled, snackbar)) { invoke() }
                // Receives only the context and the excluded-app count, not the preferences or the
                // snackbar.
                with(ExcludedAppsRow(context, excludedCount)) { invoke() }
                with(HeadsupHooksToggleRow(prefs, context, scope, rebootMsg, disableHeadsupHooks, snackbar)) { invoke() }
            }
            "system" -> Column {
                // The four toggles below each get the same preferences, scope, reboot message and
                // snackbar, plus their own holder.
                with(KeepScreenOnToggleContent(prefs, context, scope, rebootMsg, keepScreenOnEnabled, snackbar)) { Content() }
                with(BackHapticToggleContent(prefs, context, scope, rebootMsg, backHapticEnabled, snackbar)) { Content() }
                with(SystemColorFixToggleContent(prefs, context, scope, rebootMsg, systemColorFixEnabled, snackbar)) { Content() }
                GlobalSearchSection(prefs, context, scope, rebootMsg, globalSearchEnterEnabled, snackbar)
                // ReportsSection is a ColumnScope extension, so it has to be called from inside
                // this Column.
                ReportsSection(reportController, reportBackend, reportConsent)
                // The health section reads back the page's own behaviours: on counts as working.
                val on = stringResource(R.string.common_on)
                // row is a plain local function, not a composable, so it cannot call
                // stringResource. The on and off labels are therefore resolved here first, and
                // titles go through context.getString instead.
                val off = stringResource(R.string.common_off)
                // For example, row(R.string.keep_screen_on_title, true) gives status on with
                // WORKING, and false gives status off with OFF.
                fun row(title: Int, enabled: Boolean) = SystemBehaviourUi.Row(
                    title = context.getString(title), description = null,
                    status = if (enabled) on else off, health = if (enabled) SystemHealth.WORKING else SystemHealth.OFF,
                )
                // Reading each holder's value here ties these rows to the toggles above, so
                // flipping one recomposes its row. The reports consent has no row.
                BehaviourSection(SystemBehaviourUi(
                    headline = stringResource(R.string.card_system_desc),
                    note = null,
                    rows = listOf(
                        row(R.string.keep_screen_on_title, keepScreenOnEnabled.value),
                        row(R.string.disable_back_haptic_title, backHapticEnabled.value),
                        row(R.string.system_color_fix_title, systemColorFixEnabled.value),
                        row(R.string.global_search_enter_title, globalSearchEnterEnabled.value),
                    ),
                ))
            }
        }
    }
}
