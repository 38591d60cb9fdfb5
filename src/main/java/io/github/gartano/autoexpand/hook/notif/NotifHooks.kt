/*
 * Hooks the notification row methods in the hooked package and turns each hooked call into a
 * CoreEvent for ExpandEngine, whose returned writes are then executed through SystemUiAdapter.
 * install runs runInstall once per engine: it saves the load param, binds the adapter, builds the
 * engine from freshly read PrefsFacts, installs the aux and row hooks a single time, and opens
 * EngineGate last. onPrefsReady can retry that install with the saved load param and pushes
 * refreshed prefs into the engine. Each hook callback checks EngineGate.ready, maps its receiver
 * or argument to a key through the adapter, and reports throwables to SafeHooks instead of
 * rethrowing. logOutcome and logLsOnce throttle repeated log lines per label, key and
 * decision/reason.
 */
package io.github.gartano.autoexpand.hook.notif

import android.os.SystemClock
import android.util.Log

import de.robv.android.xposed.XC_MethodHook
import de.robv.android.xposed.callbacks.XC_LoadPackage

import io.github.gartano.autoexpand.hook.PrefsBridge
import io.github.gartano.autoexpand.hook.SafeHooks
import io.github.gartano.autoexpand.hook.notif.core.CoreDecision
import io.github.gartano.autoexpand.hook.notif.core.CoreEvent
import io.github.gartano.autoexpand.hook.notif.core.CoreResult
import io.github.gartano.autoexpand.hook.notif.core.CoreSurface
import io.github.gartano.autoexpand.hook.notif.core.ExpandEngine
import io.github.gartano.autoexpand.hook.notif.diag.DiagProbe
import io.github.gartano.autoexpand.hook.notif.diag.DiagRecorder
import io.github.gartano.autoexpand.hook.notif.diag.HookReadySignal
import io.github.gartano.autoexpand.hook.notif.systemui.EngineWriteScope
import io.github.gartano.autoexpand.hook.notif.systemui.SystemUiAdapter

import java.lang.reflect.Method

/**
 * Notification-expansion hooks. Hooked row events become [CoreEvent]s for
 * [ExpandEngine]; the resulting writes are executed through [SystemUiAdapter].
 *
 * [EngineGate.ready] is false while installing and only set true once the
 * engine and all hooks are wired; until then every hook skips its work.
 */
class NotifHooks(private val prefs: PrefsBridge) {
    /**
     * Shared by every hook: it binds the SystemUI surface (caps), maps rows and entries to string
     * keys, and executes engine writes.
     */
    private val adapter = SystemUiAdapter(prefs)
    @Volatile
    private var engine: ExpandEngine? = null
    /**
     * Set by installPinned. The setHeadsUp hooks read it at call time and only do their fallback
     * pin/unpin while it is false.
     */
    @Volatile
    private var pinnedStatusHooked = false
    /**
     * Keeps aux and row hooks from being installed a second time if runInstall runs again.
     */
    @Volatile
    private var hooksInstalled = false
    /**
     * Defaults used until the first refreshPrefs: shade and lockscreen expansion on and no
     * excluded apps, with every other field left at the PrefsFacts defaults.
     */
    @Volatile
    private var prefsFacts: PrefsFacts = PrefsFacts(
        shadeEnabled = true,
        lockscreenEnabled = true,
        excludedApps = emptySet(),
    )
    /**
     * Last prefs line written to the log. refreshPrefs logs a new line only when the text differs
     * from this.
     */
    @Volatile
    private var lastPrefsSnapshot: String? = null
    /**
     * Kept so that onPrefsReady can call install again when the first attempt left the engine
     * null.
     */
    @Volatile
    private var loadParam: XC_LoadPackage.LoadPackageParam? = null
    /**
     * Makes HookReadySignal.send run at most once for this instance, although onPrefsReady may be
     * called many times.
     */
    @Volatile
    private var hookReadySent = false

    // Hot-path labels are logged once per key and decision/reason state.
    private val hotLog = HotPathLog()
    /**
     * Kept separate from hotLog so that throttling for the keyguard isExpanded gate and for hot
     * labels do not share per-key state.
     */
    private val lsLog = HotPathLog()

    /**
     * Entry point from the package-load callback. runInstall runs inside SafeHooks.install under
     * the label "NotifHooks.install". A failed bind leaves engine null, so a later call, for
     * example from onPrefsReady, tries again.
     */
    fun install(lpparam: XC_LoadPackage.LoadPackageParam) {
        // An installed engine is never replaced.
        if (engine != null) return
        SafeHooks.install("NotifHooks.install") { runInstall(lpparam) }
    }

    /**
     * Called once prefs and the app context are available: installs the diag
     * probe, sends the hook-ready signal once, retries the engine install if it
     * has not happened yet, then refreshes prefs and hands them to the engine.
     */
    fun onPrefsReady() {
        // The context is refreshed before prefs.appContext is read, so the diag probe and the
        // ready signal use the current context.
        adapter.refreshContext()
        prefs.appContext?.let {
            DiagProbe.install(it)
            if (!hookReadySent) {
                hookReadySent = true
                HookReadySignal.send(it)
            }
        }
        // With no engine yet, install is retried through the saved load param. If that still
        // fails, the method returns without touching prefs, because nothing could consume them.
        if (engine == null) {
            loadParam?.let { param ->
                NotifLog.i("notif engine retry after prefs/context ready")
                install(param)
            }
            if (engine == null) return
        }
        // refreshPrefs already assigns engine.prefs. The Prefs event additionally lets the engine
        // react, but here its result is only logged and its writes are not executed.
        refreshPrefs()
        engine?.handle(CoreEvent.Prefs(prefsFacts))?.let { logOutcome("onPrefsReady", it) }
    }

    /**
     * Swipe entry point for callers outside the hook set. It is dropped silently (with debug
     * logging) while the gate is closed, while no engine exists, or when the adapter cannot key
     * the row.
     */
    fun onSwipe(row: Any) {
        if (!EngineGate.ready) {
            if (NotifLog.enabled) Log.d(NotifLog.TAG, "swipe ignored: engine not ready")
            return
        }
        val core = engine
        if (core == null) {
            if (NotifLog.enabled) Log.d(NotifLog.TAG, "swipe ignored: engine not installed")
            return
        }
        val key = adapter.register(row) ?: return
        // The engine decides and the adapter applies; a swipe produces no effect other than the
        // writes the engine returns.
        val o = core.handle(CoreEvent.Swipe(key))
        adapter.execute(o.writes)
        logOutcome("swipe", o)
    }

    /**
     * The body of install. The order is: close the gate, record the load param, prepare target
     * resolution, bind, read prefs, create the engine, install hooks, open the gate.
     */
    private fun runInstall(lpparam: XC_LoadPackage.LoadPackageParam) {
        // Close the gate while wiring.
        EngineGate.ready = false
        // Stored before bind, so a bind failure still leaves onPrefsReady something to retry with.
        loadParam = lpparam

        // Both the APK source dir and the app context may be null at this point and are passed
        // through as they are.
        HookTargetResolver.prepare(lpparam.appInfo?.sourceDir, prefs.appContext)

        // A false result means a required capability is missing. The method then returns with
        // engine null and the gate still closed, so every hook stays inert.
        val bound = adapter.bind(lpparam, prefs)
        if (!bound) {
            // Required surface missing: the engine stays uninstalled. Listing the
            // missing pieces may itself throw, so it is guarded.
            val missing = try {
                adapter.caps.missingRequired().joinToString(",") { it.name }
            } catch (t: Throwable) {
                "caps-unavailable:${t.javaClass.simpleName}"
            }
            NotifLog.e("notif engine NOT installed — missing required: $missing")
            return
        }
        // Prefs are read after bind so that adapter.caps.groupCapable reflects the bound surface,
        // and before the engine is built so it starts with current facts.
        refreshPrefs()
        val core = ExpandEngine(adapter, prefsFacts)
        // The engine is published before attachEngine and before any hook is installed, because
        // the hooks receive this same instance.
        engine = core
        adapter.attachEngine(core)

        // Install(1) is passed only for its log line. Its writes are not executed.
        NotifLog.i(core.handle(CoreEvent.Install(1)).logLine)

        // Aux hooks go in before row hooks. Both receive core directly rather than reading the
        // engine field.
        if (!hooksInstalled) {
            hooksInstalled = true
            adapter.installAuxHooks(lpparam, core)
            installRowHooks(lpparam, core)
        }
        NotifLog.i(
            "notif engine installed family=${adapter.caps.family} " +
                "missingRequired=${adapter.caps.missingRequired().size} " +
                "prefs=$lastPrefsSnapshot",
        )
        // Opening the gate is the last step. Every callback above short-circuits until this runs,
        // so a hook that fires mid-install does nothing.
        EngineGate.ready = true
    }

    /**
     * Rebuilds prefsFacts from PrefsBridge. Group flags require both the pref and group-capable
     * caps: with expand_group_parents_enabled on but groupCapable false (or throwing),
     * groupParentsEnabled is false. If reading any pref throws, prefsFacts keeps its previous
     * value and the error is logged.
     */
    private fun refreshPrefs() {
        val groupCapable = try {
            adapter.caps.groupCapable
        } catch (t: Throwable) {
            false
        }
        try {
            prefsFacts = PrefsFacts(
                shadeEnabled = prefs.isFeatureEnabled("expand_shade_enabled"),
                lockscreenEnabled = prefs.isFeatureEnabled("expand_lockscreen_enabled"),
                excludedApps = prefs.excludedApps,
                groupParentsEnabled = prefs.isFeatureEnabled("expand_group_parents_enabled") && groupCapable,
                groupChildrenEnabled = prefs.isOptInEnabled("expand_group_children_enabled") && groupCapable,
                headsupEnabled = prefs.isFeatureEnabled("expand_headsup_enabled"),
                headsupHooksDisabled = prefs.isKillSwitchActive("disable_headsup_hooks_enabled"),
            )
            // Debug logging follows the opt-in pref. Since NotifLog.enabled gates the Log.d calls
            // below, a change applies from the next refresh.
            NotifLog.enabled = prefs.isOptInEnabled("notif_debug_logging")
            // This does nothing before install. After install it keeps the engine's view in step
            // with prefsFacts.
            engine?.prefs = prefsFacts
            // refreshPrefs runs on every notification update, so this snapshot comparison keeps
            // unchanged prefs from being logged each time.
            val snapshot = "shade=${prefsFacts.shadeEnabled} ls=${prefsFacts.lockscreenEnabled}" +
                " excluded=${prefsFacts.excludedApps.size} parents=${prefsFacts.groupParentsEnabled}" +
                " children=${prefsFacts.groupChildrenEnabled} headsup=${prefsFacts.headsupEnabled}" +
                " hudKill=${prefsFacts.headsupHooksDisabled} debug=${NotifLog.enabled}"
            if (snapshot != lastPrefsSnapshot) {
                lastPrefsSnapshot = snapshot
                NotifLog.i("prefs $snapshot")
            }
        } catch (t: Throwable) {
            NotifLog.e("notif prefs refresh failed: $t")
        }
    }

    /**
     * Without a row class, no row method is hooked. The engine already created by runInstall is
     * kept, and the gate still opens afterwards.
     */
    private fun installRowHooks(lpparam: XC_LoadPackage.LoadPackageParam, core: ExpandEngine) {
        val rowClass = adapter.caps.rowClass
        if (rowClass == null) {
            NotifLog.e("notif engine NOT installed — row class missing")
            return
        }
        installPinned(rowClass, core)
        installHeadsUp(rowClass, core)
        installColdTriggers(rowClass, core)
        installShadeSystemExpanded(rowClass, core)
        installIsExpanded(core)
        installResetUserExpansion(rowClass, core)
    }

    /**
     * The after hook handles pinned=true once the original has run. The before hook handles the
     * unpinned case before the original runs. adapter.isPinnedStatus decides which one applies to
     * the first argument.
     */
    private fun installPinned(cls: Class<*>, core: ExpandEngine) {
        // When setPinnedStatus cannot be hooked, installHeadsUp pins as a fallback.
        val hook = object : XC_MethodHook() {
            override fun afterHookedMethod(param: XC_MethodHook.MethodHookParam) {
                if (!EngineGate.ready) { SafeHooks.skipOnce("NotifHooks.setPinnedStatus", "after"); return }
                try {
                    if (!adapter.isPinnedStatus(param.args.getOrNull(0))) return
                    val row = param.thisObject ?: return
                    val key = adapter.register(row) ?: return
                    val o = core.handle(CoreEvent.Pinned(key, true))
                    adapter.execute(o.writes)
                    logOutcome("pinned(true)", o)
                } catch (t: Throwable) {
                    SafeHooks.recordFailure("NotifHooks.setPinnedStatus", "after", t)
                    SafeHooks.logOnce("NotifHooks.setPinnedStatus|after|${t.javaClass.name}", "hook NotifHooks.setPinnedStatus after failed: $t", t)
                }
            }

            override fun beforeHookedMethod(param: XC_MethodHook.MethodHookParam) {
                if (!EngineGate.ready) { SafeHooks.skipOnce("NotifHooks.setPinnedStatus", "before"); return }
                try {
                    if (adapter.isPinnedStatus(param.args.getOrNull(0))) return
                    val row = param.thisObject ?: return
                    val key = adapter.register(row) ?: return
                    val o = core.handle(CoreEvent.Pinned(key, false))
                    adapter.execute(o.writes)
                    logOutcome("pinned(false)", o)
                } catch (t: Throwable) {
                    SafeHooks.recordFailure("NotifHooks.setPinnedStatus", "before", t)
                    SafeHooks.logOnce("NotifHooks.setPinnedStatus|before|${t.javaClass.name}", "hook NotifHooks.setPinnedStatus before failed: $t", t)
                }
            }
        }
        // hookAllMethods returns how many overloads were bound. Any count above zero disables the
        // setHeadsUp fallback.
        val bound = SafeHooks.hookAllMethods("NotifHooks.setPinnedStatus", cls, "setPinnedStatus", hook)
        pinnedStatusHooked = bound > 0
        if (bound > 0) {
            NotifLog.i("notif pinned hook installed ($bound)")
        } else {
            NotifLog.i("notif pinned hook unavailable: setPinnedStatus missing — setHeadsUp fallback")
        }
    }

    /**
     * The row's setHeadsUp takes precedence. When only the entry has one, fromEntry switches key
     * lookup to registerEntry, and the row comes back through rowFor, which may be null.
     */
    private fun installHeadsUp(cls: Class<*>, core: ExpandEngine) {
        // setHeadsUp(boolean) on the row, or on its entry when the row has none.
        val setHeadsUp = adapter.caps.setHeadsUp
        val bound = setHeadsUp ?: adapter.caps.entrySetHeadsUp
        if (bound == null) {
            NotifLog.i("notif headsup hook bound=0 (no setHeadsUp on row or entry)")
            return
        }
        val fromEntry = setHeadsUp == null

        fun keyAndRow(target: Any): Pair<String, Any?>? {
            val key = (if (fromEntry) adapter.registerEntry(target) else adapter.register(target)) ?: return null
            return key to adapter.rowFor(key)
        }

        val hook = object : XC_MethodHook() {
            override fun afterHookedMethod(param: XC_MethodHook.MethodHookParam) {
                if (!EngineGate.ready) { SafeHooks.skipOnce("NotifHooks.setHeadsUp", "after"); return }
                try {
                    // A missing or non-Boolean argument counts as headsUp=false in this after
                    // hook.
                    val headsUp = (param.args.getOrNull(0) as? Boolean) == true
                    val target = param.thisObject ?: return
                    val (key, localRow) = keyAndRow(target) ?: return
                    val o = core.handle(CoreEvent.HeadsUp(key, headsUp))
                    adapter.execute(o.writes)
                    logOutcome("headsup($headsUp)", o)
                    // Fallback pin when setPinnedStatus could not be hooked.
                    if (headsUp && !pinnedStatusHooked && localRow != null) {
                        adapter.snapshot(localRow)?.let { snap ->
                            if (snap.isPinned) {
                                val pin = core.handle(CoreEvent.Pinned(key, true))
                                adapter.execute(pin.writes)
                                logOutcome("pinned(true,fallback)", pin)
                            }
                        }
                    }
                } catch (t: Throwable) {
                    SafeHooks.recordFailure("NotifHooks.setHeadsUp", "after", t)
                    SafeHooks.logOnce("NotifHooks.setHeadsUp|after|${t.javaClass.name}", "hook NotifHooks.setHeadsUp after failed: $t", t)
                }
            }

            /** Fallback unpin on setHeadsUp(false) when setPinnedStatus could not be hooked. */
            override fun beforeHookedMethod(param: XC_MethodHook.MethodHookParam) {
                if (!EngineGate.ready) { SafeHooks.skipOnce("NotifHooks.setHeadsUp", "before"); return }
                try {
                    // Only an explicit false argument gets through. With a null argument, this
                    // before hook returns, while the after hook still sends HeadsUp(key, false).
                    if (param.args.getOrNull(0) != false || pinnedStatusHooked) return
                    val target = param.thisObject ?: return
                    val (key, _) = keyAndRow(target) ?: return
                    val o = core.handle(CoreEvent.Pinned(key, false))
                    adapter.execute(o.writes)
                    logOutcome("pinned(false,fallback)", o)
                } catch (t: Throwable) {
                    SafeHooks.recordFailure("NotifHooks.setHeadsUp", "before", t)
                    SafeHooks.logOnce("NotifHooks.setHeadsUp|before|${t.javaClass.name}", "hook NotifHooks.setHeadsUp before failed: $t", t)
                }
            }
        }
        val ok = SafeHooks.hookMethod("NotifHooks.setHeadsUp", bound, hook) != null
        NotifLog.i("notif headsup hook bound=${if (ok) 1 else 0} (${bound.declaringClass.simpleName}.${bound.name})")
    }

    /**
     * Chooses one target in this order: setSystemExpanded, then setUserExpanded2, then
     * setUserExpanded1. viaUser only records in the log that a setUserExpanded overload was used.
     */
    private fun installShadeSystemExpanded(cls: Class<*>, core: ExpandEngine) {
        // setSystemExpanded when present, otherwise one of the setUserExpanded overloads.
        val bound = adapter.caps.setSystemExpanded
            ?: adapter.caps.setUserExpanded2
            ?: adapter.caps.setUserExpanded1
        if (bound == null) {
            NotifLog.i("notif shade hook bound=0 (no setSystemExpanded/setUserExpanded)")
            return
        }
        val viaUser = adapter.caps.setSystemExpanded == null
        val hook = object : XC_MethodHook() {
            /** Collapse edge of group summaries. */
            override fun afterHookedMethod(param: XC_MethodHook.MethodHookParam) {
                if (!EngineGate.ready) { SafeHooks.skipOnce("NotifHooks.setSystemExpanded", "after"); return }
                try {
                    // Calls made while the adapter is executing engine writes are ignored here,
                    // just as in the before hook.
                    if (EngineWriteScope.isSuppressed()) return
                    // Only collapse edges go on: a true argument returns, and a false, null or
                    // non-Boolean one continues.
                    if ((param.args.getOrNull(0) as? Boolean) == true) return
                    val target = param.thisObject ?: return
                    val key = adapter.register(target) ?: return
                    // The snapshot is taken after the original call. Group summaries are handled
                    // here, and a null snapshot produces no event.
                    val snapshot = adapter.snapshot(target)
                    if (snapshot != null && (snapshot.isGroupSummary || snapshot.isSummaryWithChildren)) {
                        val o = core.handle(CoreEvent.ShadeSystemExpanded(key, false))
                        adapter.execute(o.writes)
                        logOutcome("shade-summary(false)", o)
                    }
                } catch (t: Throwable) {
                    SafeHooks.recordFailure("NotifHooks.setSystemExpanded", "after", t)
                    SafeHooks.logOnce("NotifHooks.setSystemExpanded|after|${t.javaClass.name}", "hook NotifHooks.setSystemExpanded after failed: $t", t)
                }
            }

            /** Collapse edge of non-summary rows. SHADE isSystemExpanded=true writes
             *  are executed with the hooked call's param, the rest normally. */
            override fun beforeHookedMethod(param: XC_MethodHook.MethodHookParam) {
                if (!EngineGate.ready) { SafeHooks.skipOnce("NotifHooks.setSystemExpanded", "before"); return }
                try {
                    if (EngineWriteScope.isSuppressed()) return   // our own write — don't loop
                    if ((param.args.getOrNull(0) as? Boolean) == true) return
                    val target = param.thisObject ?: return
                    val key = adapter.register(target) ?: return
                    val snap = adapter.snapshot(target)
                    // Summaries and unreadable rows are left to the after hook, so a collapse on a
                    // plain row is sent to the engine before the original runs.
                    if (snap == null || snap.isGroupSummary || snap.isSummaryWithChildren) return
                    val o = core.handle(CoreEvent.ShadeSystemExpanded(key, false))
                    // Splits the writes. For example, with [SHADE isSystemExpanded=true, LS
                    // write], the first goes through execute with param and the LS write through
                    // the plain execute. filterNot stops a write from running in both calls.
                    val shadeWrites = o.writes.filter {
                        it.surface == CoreSurface.SHADE &&
                            it.property == "isSystemExpanded" && it.value == true
                    }
                    if (shadeWrites.isNotEmpty()) adapter.execute(shadeWrites, param = param)
                    adapter.execute(o.writes.filterNot { it in shadeWrites })
                    logOutcome("shade-expanded(false)", o)
                } catch (t: Throwable) {
                    SafeHooks.recordFailure("NotifHooks.setSystemExpanded", "before", t)
                    SafeHooks.logOnce("NotifHooks.setSystemExpanded|before|${t.javaClass.name}", "hook NotifHooks.setSystemExpanded before failed: $t", t)
                }
            }
        }
        val ok = SafeHooks.hookMethod("NotifHooks.setSystemExpanded", bound, hook) != null
        NotifLog.i("notif shade hook bound=${if (ok) 1 else 0} (${bound.declaringClass.simpleName}.${bound.name} viaUser=$viaUser)")
    }

    private fun installIsExpanded(core: ExpandEngine) {
        // On the keyguard, isExpanded(false) is turned into isExpanded(true) when
        // the engine allows the row on the keyguard.
        val body = adapter.caps.isExpandedArg
        if (body == null) {
            NotifLog.i("notif ls gate not installed: isExpanded(boolean) missing (isExpanded\$1 is read-only)")
            return
        }
        val hook = object : XC_MethodHook() {
            override fun beforeHookedMethod(param: XC_MethodHook.MethodHookParam) {
                if (!EngineGate.ready) { SafeHooks.skipOnce("NotifHooks.isExpanded", "before"); return }
                try {
                    // Only false reads can be rewritten. A true, null or non-Boolean argument
                    // passes through unchanged.
                    val layoutValue = (param.args.getOrNull(0) as? Boolean) == true
                    if (layoutValue) return
                    val row = param.thisObject ?: return
                    if (!adapter.isOnKeyguard(row)) return
                    val key = adapter.register(row) ?: return
                    val o = core.handle(CoreEvent.SystemIsExpanded(key, false))
                    // The writes are only inspected and never executed. One LS
                    // allowOnKeyguard=true write is enough to replace argument 0 with true before
                    // the original isExpanded runs.
                    val isRewritten = o.writes.any {
                        it.surface == CoreSurface.LS && it.property == "allowOnKeyguard" && it.value == true
                    }
                    if (isRewritten) param.args[0] = true
                    logLsOnce(key, o, rewritten = isRewritten)
                } catch (t: Throwable) {
                    SafeHooks.recordFailure("NotifHooks.isExpanded", "before", t)
                    SafeHooks.logOnce("NotifHooks.isExpanded|before|${t.javaClass.name}", "hook NotifHooks.isExpanded before failed: $t", t)
                }
            }
        }
        if (SafeHooks.hookMethod("NotifHooks.isExpanded", body, hook) != null) {
            NotifLog.i("notif ls gate installed")
        }
    }

    /**
     * Throttles per key on decision|reason through lsLog. When shouldLog says not to log, neither
     * DiagRecorder nor logcat sees the read. The suppressed count is appended to the line as "N
     * repeats=".
     */
    private fun logLsOnce(key: String, o: CoreResult, rewritten: Boolean) {
        val decision = o.decision
        val d = lsLog.shouldLog("isExpanded(false)", key, "$decision|${o.reason}")
        if (!d.log) return
        // Only rewritten reads are recorded.
        if (decision == CoreDecision.READ_REWRITTEN) {
            DiagRecorder.decision("isExpanded(false)", decision.name, o.reason, key, SystemClock.elapsedRealtime())
        }
        val stats = if (d.suppressed > 0) "${d.suppressed} repeats=" else ""
        if (NotifLog.enabled) Log.d(NotifLog.TAG, "ls gate key=$key decision=$decision reason=${o.reason} flip=$rewritten writes=${o.writes.size}$stats")
    }

    private fun logOutcome(label: String, result: CoreResult) {
        // The key is taken from the engine's log line: a logLine containing "key=abc" gives "abc".
        // Without a match, "unknown" is used, and every unkeyed result of a hot label then shares
        // one throttle slot.
        val key = KEY_IN_LOG.find(result.logLine)?.groupValues?.get(1) ?: "unknown"
        var suppressed = 0
        // Only labels in HOT_LABELS are throttled. Pinned, headsup, swipe and resetUserExpansion
        // outcomes are recorded every time.
        if (label in HOT_LABELS) {
            val d = hotLog.shouldLog(label, key, "${result.decision}|${result.reason}")
            if (!d.log) return
            suppressed = d.suppressed
        }
        // DiagRecorder receives every outcome except an isExpanded(false) that was not rewritten,
        // which matches the rule in logLsOnce.
        if (label != "isExpanded(false)" || result.decision == CoreDecision.READ_REWRITTEN) {
            DiagRecorder.decision(label, result.decision.name, result.reason, key, SystemClock.elapsedRealtime())
        }
        val stats = if (suppressed > 0) "$suppressed repeats=" else ""
        if (NotifLog.enabled) {
            Log.d(
                NotifLog.TAG,
                "notif $label ${result.decision} reason=${result.reason} key-writes=${result.writes.size}$stats :: ${result.logLine}",
            )
        }
    }

    /**
     * An after hook on every resetUserExpansion overload of the row class. The engine runs once
     * the original reset has completed.
     */
    private fun installResetUserExpansion(cls: Class<*>, core: ExpandEngine) {
        val hook = object : XC_MethodHook() {
            override fun afterHookedMethod(param: XC_MethodHook.MethodHookParam) {
                if (!EngineGate.ready) { SafeHooks.skipOnce("NotifHooks.resetUserExpansion", "after"); return }
                try {
                    val row = param.thisObject ?: return
                    val key = adapter.register(row) ?: return
                    val o = core.handle(CoreEvent.ResetUserExpansion(key))
                    adapter.execute(o.writes)
                    logOutcome("resetUserExpansion", o)
                } catch (t: Throwable) {
                    SafeHooks.recordFailure("NotifHooks.resetUserExpansion", "after", t)
                    SafeHooks.logOnce("NotifHooks.resetUserExpansion|after|${t.javaClass.name}", "hook NotifHooks.resetUserExpansion after failed: $t", t)
                }
            }
        }
        val bound = SafeHooks.hookAllMethods("NotifHooks.resetUserExpansion", cls, "resetUserExpansion", hook)
        NotifLog.i("notif resetUserExpansion bound=$bound")
    }

    private fun installColdTriggers(cls: Class<*>, core: ExpandEngine) {
        // Each name gets its own hook object that captures ev, so one callback body serves three
        // events whose mapping depends on that name.
        val coldEvents = listOf("onNotificationUpdated", "onAttachedToWindow", "setOnKeyguard")
        for (ev in coldEvents) {
            val hook = object : XC_MethodHook() {
                override fun afterHookedMethod(param: XC_MethodHook.MethodHookParam) {
                    if (!EngineGate.ready) { SafeHooks.skipOnce("NotifHooks.${ev}", "after"); return }
                    try {
                        val target = param.thisObject ?: return
                        // On a content view, onNotificationUpdated is keyed by its entry argument.
                        val key = if (ev == "onNotificationUpdated" &&
                            adapter.caps.contentViewClass?.isInstance(target) == true) {
                            adapter.registerEntry(param.args.getOrNull(0))
                        } else adapter.register(target)
                        if (key == null) return
                        // Prefs are re-read on each update before the engine handles it, so pref
                        // changes apply from the next notification update.
                        if (ev == "onNotificationUpdated") refreshPrefs()
                        // setOnKeyguard passes true only for a Boolean true argument. Any other
                        // argument becomes RowKeyguard(key, false).
                        val o = core.handle(when (ev) {
                            "onNotificationUpdated" -> CoreEvent.Update(key)
                            "onAttachedToWindow" -> CoreEvent.Attach(key)
                            else -> CoreEvent.RowKeyguard(key, param.args.getOrNull(0) == true)
                        })
                        adapter.execute(o.writes)
                        logOutcome(ev, o)
                    } catch (t: Throwable) {
                        SafeHooks.recordFailure("NotifHooks.${ev}", "after", t)
                        SafeHooks.logOnce("NotifHooks.${ev}|after|${t.javaClass.name}", "hook NotifHooks.${ev} after failed: $t", t)
                    }
                }
            }
            // A cached member is hooked directly; otherwise all methods of that name.
            var preferred: Method? = null
            // For onNotificationUpdated, a cached row member is preferred over the content-view
            // member. The other two names have no cached member and fall through to
            // hookAllMethods.
            if (ev == "onNotificationUpdated") {
                preferred = adapter.caps.onNotificationUpdated
                if (preferred == null) preferred = adapter.caps.contentOnNotificationUpdated
            }
            // With no cached member but a binder inflateViews method available, the update trigger
            // is hooked there instead, and name-based hooking is skipped for this event.
            if (ev == "onNotificationUpdated" && preferred == null && adapter.caps.binderInflateViews != null) {
                NotifLog.i("notif trigger $ev bound=${installBinderUpdate(core)} (NotificationRowBinderImpl.inflateViews)")
                continue
            }
            // A cached member counts 1 or 0. Otherwise n is the number of overloads of that name
            // bound on the row class, which can be 0.
            val n = if (preferred != null) {
                if (SafeHooks.hookMethod("NotifHooks.${ev}", preferred, hook) != null) 1 else 0
            } else {
                SafeHooks.hookAllMethods("NotifHooks.${ev}", cls, ev, hook)
            }
            NotifLog.i("notif trigger $ev bound=$n" + (preferred?.let { " (${it.declaringClass.simpleName})" } ?: ""))
        }
    }

    /** Update trigger through NotificationRowBinderImpl.inflateViews, used when no
     *  onNotificationUpdated member is available. Fires only for entries whose row exists. */
    private fun installBinderUpdate(core: ExpandEngine): Int {
        // Both the binder method and the row-exists method are required. If either is missing, no
        // hook is installed and 0 is returned.
        val target = adapter.caps.binderInflateViews ?: return 0
        val rowExists = adapter.caps.entryRowExists ?: return 0
        val hook = object : XC_MethodHook() {
            override fun beforeHookedMethod(param: XC_MethodHook.MethodHookParam) {
                if (!EngineGate.ready) { SafeHooks.skipOnce("NotifHooks.onNotificationUpdated", "before"); return }
                try {
                    // The first argument is used both as the receiver of rowExists and as the
                    // entry to register. A missing argument skips the call.
                    val entry = param.args.getOrNull(0) ?: return
                    // If rowExists throws or returns anything but true, the entry is treated as
                    // having no row and no update is sent.
                    val exists = try {
                        rowExists.invoke(entry) == true
                    } catch (t: Throwable) {
                        if (NotifLog.enabled) Log.d(NotifLog.TAG, "notif update rowExists failed: ${t.javaClass.simpleName}")
                        false
                    }
                    if (!exists) return
                    val key = adapter.registerEntry(entry) ?: return
                    // This is a before hook, so prefs are refreshed and the update is handled
                    // before inflateViews runs for the entry.
                    refreshPrefs()
                    val o = core.handle(CoreEvent.Update(key))
                    adapter.execute(o.writes)
                    logOutcome("onNotificationUpdated", o)
                } catch (t: Throwable) {
                    SafeHooks.recordFailure("NotifHooks.onNotificationUpdated", "before", t)
                    SafeHooks.logOnce("NotifHooks.onNotificationUpdated|before|${t.javaClass.name}", "hook NotifHooks.onNotificationUpdated before failed: $t", t)
                }
            }
        }
        // Returns the bound count as 1 or 0, which installColdTriggers logs.
        return if (SafeHooks.hookMethod("NotifHooks.onNotificationUpdated", target, hook) != null) 1 else 0
    }

    private companion object {
        /**
         * Captures everything after "key=" up to the next whitespace.
         */
        val KEY_IN_LOG = Regex("key=(\\S+)")
        /**
         * Labels whose repeated outcomes are throttled per key and decision/reason through hotLog.
         */
        val HOT_LABELS = setOf(
            "shade-expanded(false)",
            "shade-summary(false)",
            "onAttachedToWindow",
            "setOnKeyguard",
            "onNotificationUpdated",
        )
    }
}
