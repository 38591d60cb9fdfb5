/*
 * Holds the settings UI's state holders and renders, from them, either the home screen or one
 * feature's settings page. The caller passes a feature key to invoke. For null, HomeScreen gets
 * plain values read from the states, plus a callback that writes the tapped key into
 * selectedFeature. For any other key, a padded scrolling column is built and an accent colour is
 * chosen for the key. SettingsFeaturePage is then built from the key and most of the state
 * holders, and run inside ProvideAreaAccent. Sharing happens through the state objects themselves,
 * so a value written by a section is seen by every other reader of that same state.
 */
package io.github.gartano.autoexpand

import android.content.Context
import android.content.SharedPreferences
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableFloatState
import androidx.compose.runtime.MutableIntState
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import kotlinx.coroutines.CoroutineScope
import io.github.gartano.autoexpand.hook.notif.diag.DiagSnapshot
import io.github.gartano.autoexpand.report.ConsentState
import io.github.gartano.autoexpand.report.ReportController
import io.github.gartano.autoexpand.report.ReportUiState
import io.github.gartano.autoexpand.ui.components.AppSnackbarState
import io.github.gartano.autoexpand.ui.theme.AppTheme
import io.github.gartano.autoexpand.ui.theme.ProvideAreaAccent

/**
 * Every field is a val, so the references are fixed when the instance is built, while the values
 * inside the state holders can change and trigger recomposition. rebootMsg and hasAccelerometer
 * are plain values that stay the same for this instance. Numeric-looking settings such as
 * headsUpMaxLines, clipImgMaxEntries and snapperHistLimit are held as String states, not numbers.
 */
internal class SettingsScreenContent(
    val isActive: MutableState<Boolean>,
    val inactiveAfterBoot: MutableState<Boolean>,
    val rootAvailable: State<Boolean>,
    val shadeEnabled: MutableState<Boolean>,
    val snapperMasterEnabled: MutableState<Boolean>,
    val zonesEnabled: MutableState<Boolean>,
    val kbEnhancerEnabled: MutableState<Boolean>,
    val keepScreenOnEnabled: MutableState<Boolean>,
    val backHapticEnabled: MutableState<Boolean>,
    val globalSearchEnterEnabled: MutableState<Boolean>,
    val selectedFeature: MutableState<String?>,
    val prefs: SharedPreferences,
    val context: Context,
    val scope: CoroutineScope,
    val rebootMsg: String,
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
    val systemColorFixEnabled: MutableState<Boolean>,
    val reportController: ReportController,
    val reportBackend: State<ReportUiState>,
    val reportConsent: MutableState<ConsentState?>,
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
    val snapperMethod: MutableState<String>,
    val snapperButtonSide: MutableState<String>,
    val snapperDoubleTap: MutableState<Boolean>,
    val snapperHistLimit: MutableState<String>,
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
    val zRLongShortcut: MutableState<String>
) {

    // No feature selected shows the home screen; otherwise the chosen feature's settings section.
    @Composable
    operator fun invoke(feature: String?) {
        // The branch reads the argument, not selectedFeature. A tap on the home screen only
        // changes what is shown once the caller passes selectedFeature's new value back in.
        if (feature == null) {
            // Reading each .value here subscribes this composable to those states, so any change
            // recomposes it. systemBehaviorEnabled is the OR of three toggles: keep-screen-on false,
            // back haptic true and search enter false gives true. The remembered lambda has no
            // keys, so the same instance is handed over on every recomposition. It writes to a
            // state holder fixed at construction.
            HomeScreen(
                isActive = isActive.value,
                inactiveAfterBoot = inactiveAfterBoot.value,
                rootAvailable = rootAvailable.value,
                shadeEnabled = shadeEnabled.value,
                snapperMasterEnabled = snapperMasterEnabled.value,
                zonesEnabled = zonesEnabled.value,
                kbEnhancerEnabled = kbEnhancerEnabled.value,
                systemBehaviorEnabled = keepScreenOnEnabled.value || backHapticEnabled.value || globalSearchEnterEnabled.value,
                modifier = Modifier,
                onNavigate = remember<(String) -> Unit> { { selectedFeature.value = it } }
            )
        } else {
            // fillMaxSize comes first so that the scroll viewport below is sized to the available
            // space.
            val modifier_allCriticalDisabled = Modifier.fillMaxSize()
            // The scroll state is remembered by position inside this branch. Going back home drops
            // it, so reopening a feature starts at the top. Switching straight from one non-null
            // key to another keeps the offset.
            val scrollState = rememberScrollState()
            val modifier_scrolledByRunScreen = modifier_allCriticalDisabled.verticalScroll(scrollState)
            // Padding is applied after verticalScroll, so the 20dp and 12dp insets sit inside the
            // scrolled content and move with it, instead of shrinking the viewport.
            val modifier_scrolledLikeSettingsTab = modifier_scrolledByRunScreen.padding(horizontal = 20.dp, vertical = 12.dp)
            // The 16dp gap goes between the Column's two children, which are the section and the
            // trailing Spacer.
            val arrangement_enumVal = Arrangement.spacedBy(16.dp)
            Column(
                modifier = modifier_scrolledLikeSettingsTab,
                verticalArrangement = arrangement_enumVal
            ) {
                // Each feature section gets its own accent colour.
                val colors = when (feature) {
                    "notifications" -> AppTheme.colors.accentNotifications
                    "keyboard" -> AppTheme.colors.accentKeyboard
                    "zones" -> AppTheme.colors.accentZones
                    "guide" -> AppTheme.colors.accentGuide
                    "system" -> AppTheme.colors.accentSystem
                    "report" -> AppTheme.colors.accentReport
                    "testing" -> AppTheme.colors.accentGuide
                    "snapper" -> AppTheme.colors.accentScreenshots
                    else -> AppTheme.colors.ink
                }
                // Only the section sits inside the accent scope; the trailing Spacer does not. Any
                // key not listed above falls back to the ink colour, and "testing" reuses the
                // guide accent.
                ProvideAreaAccent(accent = colors) {
                    // A new section object is built on every recomposition of this block and run
                    // at once. The arguments are positional, so their order must match that
                    // class's parameter list exactly. Swapping two neighbours of the same type,
                    // such as two MutableState<Boolean> toggles, would still compile and quietly
                    // wire up the wrong setting. isActive, inactiveAfterBoot, rootAvailable and
                    // selectedFeature are the only fields not passed here.
                    SettingsFeaturePage(
                        feature,
                        prefs,
                        context,
                        scope,
                        rebootMsg,
                        shadeEnabled,
                        snackbar,
                        headsUpEnabled,
                        headsUpMaxLines,
                        maxLinesShade,
                        lockscreenEnabled,
                        groupParentsEnabled,
                        groupChildrenEnabled,
                        headsupPopupEnabled,
                        disableHeadsupHooks,
                        diagSnapshot,
                        diagUnavailable,
                        diagStale,
                        excludedCount,
                        backHapticEnabled,
                        keepScreenOnEnabled,
                        systemColorFixEnabled,
                        globalSearchEnterEnabled,
                        reportController,
                        reportBackend,
                        reportConsent,
                        kbEnhancerEnabled,
                        toolbarMultiplier,
                        buttonMultiplier,
                        btnClipboardEnabled,
                        clipFullText,
                        clipImages,
                        clipImgMaxEntries,
                        clipImgMaxMb,
                        shotCapture,
                        shotToClipboard,
                        clipboardMaxEntries,
                        btnPasteEnabled,
                        btnSelectAllEnabled,
                        btnCursorEnabled,
                        btnTrackpadEnabled,
                        trackpadHaptics,
                        btnSelectMode,
                        btnShortcutEnabled,
                        shortcut1,
                        shortcut2,
                        vibStrength,
                        hasAccelerometer,
                        undoEnabled,
                        undoButtonEnabled,
                        shakeUndoEnabled,
                        shakeSensitivity,
                        snapperMasterEnabled,
                        snapperMethod,
                        snapperButtonSide,
                        snapperDoubleTap,
                        snapperHistLimit,
                        zonesEnabled,
                        zonesPreviewActive,
                        zonesLeftPct,
                        zonesRightPct,
                        zLSingle,
                        zLDouble,
                        zLTriple,
                        zLLong,
                        zRSingle,
                        zRDouble,
                        zRTriple,
                        zRLong,
                        zLAppPkg,
                        zRAppPkg,
                        zLSingleShortcut,
                        zLDoubleShortcut,
                        zLTripleShortcut,
                        zLLongShortcut,
                        zRSingleShortcut,
                        zRDoubleShortcut,
                        zRTripleShortcut,
                        zRLongShortcut
                    ).invoke()
                }
                // The Spacer has no size of its own, so its height is just the 8dp of bottom
                // padding. That gives 16dp spacing, plus 8dp, plus the Column's 12dp vertical
                // padding: 36dp between the section's last content and the end of the scrolled
                // area.
                Spacer(Modifier.padding(bottom = 8.dp))
            }
        }
    }
}
