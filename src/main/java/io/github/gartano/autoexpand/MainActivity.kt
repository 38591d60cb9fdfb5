/*
 * The app's start: builds every settings state from the SharedPreferences named PREFS and hands
 * them to SettingsScreenContent, which shows the home screen or the selected feature's page. Back
 * on a feature page returns home. The companion holds the helpers that the pages call after a
 * setting changes, so that the hooks in other processes see it, and the module probe.
 */
package io.github.gartano.autoexpand

import android.content.Context
import android.content.SharedPreferences
import android.hardware.Sensor
import android.hardware.SensorManager
import android.os.Bundle
import androidx.activity.ComponentActivity
import androidx.activity.compose.BackHandler
import androidx.activity.compose.setContent
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.mutableFloatStateOf
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.produceState
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.ui.Modifier
import io.github.gartano.autoexpand.hook.notif.diag.DiagSnapshot
import io.github.gartano.autoexpand.report.ConsentGate
import io.github.gartano.autoexpand.report.ConsentState
import io.github.gartano.autoexpand.report.ModuleProbe
import io.github.gartano.autoexpand.report.PrefsReportStore
import io.github.gartano.autoexpand.report.ReportController
import io.github.gartano.autoexpand.ui.components.AppSnackbarHost
import io.github.gartano.autoexpand.ui.components.AppSnackbarState
import io.github.gartano.autoexpand.ui.theme.AppTheme
import io.github.gartano.autoexpand.ui.theme.AutoExpandTheme
import io.github.gartano.autoexpand.ui.theme.ProvideAreaAccent
import io.github.gartano.autoexpand.ui.report.ConsentDialog
import io.github.gartano.autoexpand.ui.report.toScreenState

/**
 * Holds no state of its own: every setting lives in the states that MainContent remembers, and the
 * companion only forwards to ModulePrefsWriter and ModuleProbe.
 */
class MainActivity : ComponentActivity() {

    /**
     * The prefs are opened once for each activity creation and passed down. MainContent reads
     * AppTheme.colors, so it is composed inside AutoExpandTheme.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // The file is created private. Hook processes can read it only after ModulePrefsWriter has
        // opened the file's and folders' permissions.
        val prefs = getSharedPreferences(PREFS, Context.MODE_PRIVATE)
        setContent { AutoExpandTheme { MainContent(this, prefs) } }
    }

    /**
     * Static forwarders, so that the pages can reach the prefs writer and the module probe through
     * MainActivity without holding the objects themselves.
     */
    companion object {
        /** Name of the SharedPreferences file that holds every setting. */
        const val PREFS = "prefs"

        /**
         * The value always travels as a string, so a page converts booleans, numbers and sets
         * before calling.
         */
        fun broadcastPref(context: Context, key: String, value: String) =
            ModulePrefsWriter.broadcastPref(context, key, value)

        /**
         * Call this after an edit: the commit flushes every queued apply, and the hooks, which
         * read the file itself, see the change only once it is on disk and readable.
         */
        fun writePrefsFile(context: Context) = ModulePrefsWriter.writePrefsFile(context)

        /**
         * Does exactly what writePrefsFile does, because it delegates to it.
         */
        fun makePrefsWorldReadable(context: Context) = ModulePrefsWriter.makePrefsWorldReadable(context)

        /**
         * Suspends, so the pages call it from a coroutine, such as the remembered scope.
         */
        suspend fun probeModuleActive(context: Context): Boolean = ModuleProbe.probeModuleActive(context)
    }
}

/**
 * Every state is created inside one remember block. The pages therefore share these objects, and a
 * change made on one page shows on the home screen without re-reading prefs.
 */
@Composable
private fun MainContent(context: Context, prefs: SharedPreferences) {
    // Makes a fresh state from the stored value on each call. It keeps its value across
    // recompositions only because it is called inside the remember block below.
    fun bool(key: String, default: Boolean = false) = mutableStateOf(prefs.getBoolean(key, default))
    // getString is declared nullable, so the elvis keeps the state non-null; a missing key gives
    // the default, "" unless one is passed.
    fun text(key: String, default: String = "") = mutableStateOf(prefs.getString(key, default) ?: default)
    // Both start false and are set only by observeModuleState, which is launched below.
    val isActive = remember { mutableStateOf(false) }
    val inactiveAfterBoot = remember { mutableStateOf(false) }
    // The state reads true until checkRootAvailable returns, so the first frames assume root is
    // available.
    val rootAvailable = produceState(true) { value = checkRootAvailable() }
    // null means the home screen, and "report" selects the report page; any other value is handed
    // to the settings content as the feature to show.
    val selectedFeature = remember { mutableStateOf<String?>(null) }
    val scope = rememberCoroutineScope()
    val snackbar = remember { AppSnackbarState() }
    // Built on the application context and remembered, so one controller lasts as long as this
    // composition.
    val reportController = remember { ReportController(context.applicationContext) }
    // Recomposes whenever the controller's state flow emits. The same State object goes both to
    // the settings content and to the report page.
    val reportBackend = reportController.state.collectAsState()
    // Keyed on Unit, so it starts once when MainContent enters composition and is cancelled when
    // it leaves.
    LaunchedEffect(Unit) { observeModuleState(context, isActive, inactiveAfterBoot) }

    // Has no keys, so every value below is read from prefs only at the first composition. Later
    // changes reach the UI through these states, not through prefs.
    val content = remember {
        // Numeric settings are stored as strings and parsed here, except the zone widths, which
        // are ints. For example, "1.25" gives 1.25f, while a missing multiplier gives 1f, a
        // missing shake sensitivity 0.5f, a missing vibration strength 0 and a missing zone width
        // 20.
        SettingsScreenContent(
            isActive = isActive,
            inactiveAfterBoot = inactiveAfterBoot,
            rootAvailable = rootAvailable,
            shadeEnabled = bool("expand_shade_enabled", true),
            snapperMasterEnabled = bool("snapper_enabled"),
            zonesEnabled = bool("zones_enabled"),
            kbEnhancerEnabled = bool("keyboard_enhancer_enabled"),
            keepScreenOnEnabled = bool("keep_screen_on_enabled"),
            backHapticEnabled = bool("disable_back_haptic_enabled"),
            globalSearchEnterEnabled = bool("global_search_enter_launch_enabled"),
            selectedFeature = selectedFeature,
            prefs = prefs,
            context = context,
            scope = scope,
            rebootMsg = context.getString(R.string.reboot_required),
            snackbar = snackbar,
            headsUpEnabled = bool("expand_headsup_enabled"),
            headsUpMaxLines = text("headsup_max_lines"),
            maxLinesShade = bool("max_lines_shade_enabled"),
            lockscreenEnabled = bool("expand_lockscreen_enabled"),
            groupParentsEnabled = bool("expand_group_parents_enabled"),
            groupChildrenEnabled = bool("expand_group_children_enabled"),
            headsupPopupEnabled = bool("disable_headsup_popup_enabled"),
            disableHeadsupHooks = bool("disable_headsup_hooks_enabled"),
            diagSnapshot = mutableStateOf<DiagSnapshot?>(null),
            diagUnavailable = mutableStateOf(""),
            diagStale = mutableStateOf(""),
            excludedCount = mutableIntStateOf(prefs.getStringSet("excluded_apps", emptySet())!!.size),
            systemColorFixEnabled = bool("system_color_fix_enabled"),
            reportController = reportController,
            reportBackend = reportBackend,
            reportConsent = mutableStateOf<ConsentState?>(null),
            toolbarMultiplier = mutableFloatStateOf(prefs.getString("toolbar_height_multiplier", null)?.toFloat() ?: 1f),
            buttonMultiplier = mutableFloatStateOf(prefs.getString("toolbar_button_multiplier", null)?.toFloat() ?: 1f),
            btnClipboardEnabled = bool("btn_clipboard_enabled"),
            clipFullText = bool("clip_full_text_enabled"),
            clipImages = bool("clip_images_enabled"),
            clipImgMaxEntries = text("clip_img_max_entries"),
            clipImgMaxMb = text("clip_img_max_mb"),
            shotCapture = bool("shot_capture_enabled"),
            shotToClipboard = bool("shot_to_clipboard_enabled"),
            clipboardMaxEntries = text("clipboard_max_entries"),
            btnPasteEnabled = bool("btn_paste_enabled"),
            btnSelectAllEnabled = bool("btn_selectall_enabled"),
            btnCursorEnabled = bool("btn_cursor_enabled"),
            btnTrackpadEnabled = bool("btn_trackpad_enabled"),
            trackpadHaptics = bool("trackpad_haptics_enabled"),
            btnSelectMode = bool("btn_selectmode_enabled"),
            btnShortcutEnabled = bool("btn_shortcut_enabled"),
            shortcut1 = text("shortcut_text_1"),
            shortcut2 = text("shortcut_text_2"),
            vibStrength = mutableIntStateOf(prefs.getString("vibration_strength", null)?.toInt() ?: 0),
            hasAccelerometer = (context.getSystemService(Context.SENSOR_SERVICE) as SensorManager)
                .getDefaultSensor(Sensor.TYPE_ACCELEROMETER) != null,
            undoEnabled = bool("undo_enabled"),
            undoButtonEnabled = bool("undo_button_enabled"),
            shakeUndoEnabled = bool("shake_undo_enabled"),
            shakeSensitivity = mutableFloatStateOf(prefs.getString("shake_sensitivity", null)?.toFloat() ?: 0.5f),
            snapperMethod = text("snapper_method"),
            snapperButtonSide = text("snapper_button_side"),
            snapperDoubleTap = bool("snapper_double_tap"),
            snapperHistLimit = text("snapper_history_limit"),
            zonesPreviewActive = mutableStateOf(false),
            zonesLeftPct = mutableIntStateOf(prefs.getInt("zones_left_pct", 20)),
            zonesRightPct = mutableIntStateOf(prefs.getInt("zones_right_pct", 20)),
            zLSingle = text("zone_left_single_tap_action"),
            zLDouble = text("zone_left_double_tap_action"),
            zLTriple = text("zone_left_triple_tap_action"),
            zLLong = text("zone_left_long_press_action"),
            zRSingle = text("zone_right_single_tap_action"),
            zRDouble = text("zone_right_double_tap_action"),
            zRTriple = text("zone_right_triple_tap_action"),
            zRLong = text("zone_right_long_press_action"),
            zLAppPkg = text("zone_left_app_pkg"),
            zRAppPkg = text("zone_right_app_pkg"),
            zLSingleShortcut = text("zone_left_single_tap_action_shortcut"),
            zLDoubleShortcut = text("zone_left_double_tap_action_shortcut"),
            zLTripleShortcut = text("zone_left_triple_tap_action_shortcut"),
            zLLongShortcut = text("zone_left_long_press_action_shortcut"),
            zRSingleShortcut = text("zone_right_single_tap_action_shortcut"),
            zRDoubleShortcut = text("zone_right_double_tap_action_shortcut"),
            zRTripleShortcut = text("zone_right_triple_tap_action_shortcut"),
            zRLongShortcut = text("zone_right_long_press_action_shortcut"),
        )
    }

    // Enabled only on a feature page, where it returns to home. On the home screen the activity's
    // default back handling applies.
    BackHandler(enabled = selectedFeature.value != null) { selectedFeature.value = null }
    // The snackbar host is composed last inside the Box, so it is drawn over whichever page is
    // showing.
    Box(Modifier.fillMaxSize().background(AppTheme.colors.bg)) {
        // The report page is a whole screen with its own back bar and scrolling, so it takes the
        // place of the feature pages' column; it asks for consent while that is unanswered.
        if (selectedFeature.value == "report") {
            // The report page is drawn with its own accent colour, provided to everything inside
            // it.
            ProvideAreaAccent(accent = AppTheme.colors.accentReport) {
                // The call builds the page and the trailing () invokes it at once. The consent
                // state passed here is the one the settings content holds, so both see the same
                // answer.
                ReportSectionContent(
                    reportBackend.value.toScreenState(), reportController, context,
                    content.reportConsent, snackbar, selectedFeature,
                )()
            }
            // Remembered inside this branch, so leaving the report page forgets it. Each visit
            // re-checks the stored consent through ConsentGate.
            val showConsent = remember { mutableStateOf(ConsentGate.shouldShow(PrefsReportStore(context).load().consent)) }
            if (showConsent.value) {
                // The answer goes to onReportToggled together with showConsent and the shared
                // consent state.
                ConsentDialog(onAnswer = { onReportToggled(reportController, content.reportConsent, showConsent, it) })
            }
        } else {
            // null renders the home screen; any other value renders that feature's page.
            content(selectedFeature.value)
        }
        AppSnackbarHost(snackbar)
    }
}
