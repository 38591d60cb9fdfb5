/*
 * The SystemUI surface as NotifHooks and ExpandEngine see it. bind resolves Capabilities against
 * the hooked class loader; register/registerEntry turn rows and entries into keys and remember
 * the row of each key; snapshot reads a row into a RowSnapshot, which also makes the adapter the
 * engine's CoreWorld; execute carries out the engine's writes on the rows, inside
 * EngineWriteScope so the hooks can tell our own calls apart, and counts each outcome in
 * DiagRecorder. installAuxHooks adds the hooks outside the row: heads-up offers, cancels, the
 * arrow click, the group collapse, the shade open and the heads-up height fallback.
 */
package io.github.gartano.autoexpand.hook.notif.systemui

import android.app.Notification
import android.content.Context
import android.os.SystemClock
import android.util.Log

import de.robv.android.xposed.XC_MethodHook
import de.robv.android.xposed.callbacks.XC_LoadPackage

import io.github.gartano.autoexpand.hook.PrefsBridge
import io.github.gartano.autoexpand.hook.SafeHooks
import io.github.gartano.autoexpand.hook.notif.EngineGate
import io.github.gartano.autoexpand.hook.notif.NotifLog
import io.github.gartano.autoexpand.hook.notif.core.CoreDecision
import io.github.gartano.autoexpand.hook.notif.core.CoreEvent
import io.github.gartano.autoexpand.hook.notif.core.CoreWorld
import io.github.gartano.autoexpand.hook.notif.core.CoreWrite
import io.github.gartano.autoexpand.hook.notif.core.ExpandEngine
import io.github.gartano.autoexpand.hook.notif.core.RowSnapshot
import io.github.gartano.autoexpand.hook.notif.diag.DiagRecorder
import io.github.gartano.autoexpand.hook.notif.diag.DiagState

import java.lang.ref.WeakReference
import java.lang.reflect.Field
import java.lang.reflect.Method
import java.util.concurrent.ConcurrentHashMap
import java.util.concurrent.atomic.AtomicInteger

class SystemUiAdapter(private val prefs: PrefsBridge) : CoreWorld {
    /** Set by bind; reading it before bind throws, which NotifHooks guards. */
    lateinit var caps: Capabilities
        private set
    @Volatile private var engine: ExpandEngine? = null
    @Volatile private var bound = false
    /** The row last seen under each key. */
    private val rows = ConcurrentHashMap<String, WeakReference<Any>>()

    /** Key of the heads-up row expanded through the field fallback, whose height is then measured. */
    @Volatile var fallbackKey: String? = null
    internal val shadeSession = ShadeSessionGate()
    val shadeOpenEvents = AtomicInteger()
    val shadeSessionScans = AtomicInteger()

    fun bind(lpparam: XC_LoadPackage.LoadPackageParam, prefs: PrefsBridge): Boolean {
        caps = Capabilities.resolve(lpparam.classLoader)
        DiagState.adapter = this
        refreshContext()
        bound = caps.missingRequired().isEmpty()
        return bound
    }

    fun attachEngine(core: ExpandEngine) { engine = core }

    /** The hooked process's Application, once it exists, becomes the prefs' context. */
    fun refreshContext() {
        val app = try {
            Class.forName("android.app.ActivityThread").getMethod("currentApplication").invoke(null) as? Context
        } catch (t: Throwable) { null }
        if (app != null) prefs.appContext = app
    }

    fun capabilitiesForDiag(): Capabilities? = if (::caps.isInitialized) caps else null
    fun runtimeReadyForDiag(): Boolean = bound
    fun engineInstalledForDiag(): Boolean = engine != null

    // --- identity ---

    private fun call(m: Method?, target: Any?, vararg args: Any?): Any? {
        if (m == null || target == null) return null
        return try { m.isAccessible = true; m.invoke(target, *args) } catch (t: Throwable) {
            SafeHooks.logOnce("SystemUiAdapter.${m.name}|${t.javaClass.name}", "call ${m.name} failed: $t", t)
            null
        }
    }

    fun fieldValue(field: Field, obj: Any, name: String): Any? = try {
        field.isAccessible = true
        field.get(obj)
    } catch (t: Throwable) {
        SafeHooks.logOnce("SystemUiAdapter.$name|${t.javaClass.name}", "read $name failed: $t", t)
        null
    }

    fun boolField(field: Field?, obj: Any, name: String): Boolean =
        field != null && fieldValue(field, obj, name) == true

    private fun setField(field: Field?, obj: Any, value: Any?): Boolean = field != null && try {
        field.isAccessible = true
        field.set(obj, value)
        true
    } catch (t: Throwable) { false }

    private fun entryOf(row: Any): Any? =
        call(caps.entryGet, row) ?: caps.fRowEntry?.let { fieldValue(it, row, "mEntry") }

    private fun entryKey(entry: Any): String? =
        (call(caps.entryGetKey, entry) ?: caps.entryKeyField?.let { fieldValue(it, entry, "key") }) as? String

    private fun sbnOf(entry: Any): Any? =
        call(caps.entryGetSbn, entry) ?: caps.entrySbnField?.let { fieldValue(it, entry, "mSbn") }

    private fun rowOfEntry(entry: Any): Any? =
        call(caps.entryGetRow, entry) ?: caps.entryRowField?.let { fieldValue(it, entry, "row") }

    fun keyOf(row: Any): String? = entryOf(row)?.let { entryKey(it) }

    /** Keys the row and remembers it under that key. */
    fun register(row: Any): String? {
        val key = keyOf(row) ?: return null
        rows[key] = WeakReference(row)
        return key
    }

    /** Keys the entry; its row, when it has one, is remembered under that key. */
    fun registerEntry(entry: Any?): String? {
        if (entry == null) return null
        val key = entryKey(entry) ?: return null
        rowOfEntry(entry)?.let { rows[key] = WeakReference(it) }
        return key
    }

    fun rowFor(key: String): Any? = rows[key]?.get()

    /** The entry held by a heads-up manager's HeadsUpEntry (its field may sit in a superclass). */
    fun headsUpEntryEntry(headsUpEntry: Any): Any? =
        caps.notificationEntryClass?.let { c ->
            generateSequence<Class<*>>(headsUpEntry.javaClass) { it.superclass }
                .flatMap { it.declaredFields.asSequence() }.firstOrNull { c.isAssignableFrom(it.type) }
                ?.let { fieldValue(it, headsUpEntry, it.name) }
        }

    /** setPinnedStatus takes a PinnedStatus on new builds and a boolean on old ones. */
    fun isPinnedStatus(status: Any?): Boolean = when (status) {
        null -> false
        is Boolean -> status
        else -> call(caps.pinnedStatusIsPinned, status) == true
    }

    fun isOnKeyguard(row: Any): Boolean = boolField(caps.fOnKeyguard, row, "mOnKeyguard")

    private fun isSummary(row: Any): Boolean = call(caps.isSummaryWithChildren, row) == true

    private fun pkgOf(row: Any): String? =
        entryOf(row)?.let { sbnOf(it) }?.let { call(caps.sbnPackage, it) } as? String

    // --- CoreWorld ---

    fun snapshot(row: Any): RowSnapshot? {
        val key = keyOf(row) ?: return null
        val sbn = entryOf(row)?.let { sbnOf(it) }
        val notification = call(caps.sbnNotification, sbn) as? Notification
        val pkg = call(caps.sbnPackage, sbn) as? String
        val listener = caps.fExpandClickListener?.let { fieldValue(it, row, "mExpandClickListener") }
        return RowSnapshot(
            key = key,
            pkg = pkg,
            groupKey = call(caps.sbnGroupKey, sbn) as? String,
            whenMillis = notification?.`when` ?: (call(caps.sbnPostTime, sbn) as? Long ?: 0L),
            onKeyguard = isOnKeyguard(row),
            isHeadsUp = boolField(caps.fIsHeadsUp, row, "mIsHeadsUp"),
            isPinned = call(caps.isPinned, row) == true,
            isGroupSummary = notification != null && notification.flags and Notification.FLAG_GROUP_SUMMARY != 0,
            isSummaryWithChildren = isSummary(row),
            isChildInGroup = call(caps.isChildInGroup, row) == true,
            groupExpanded = call(caps.isGroupExpanded, row) == true,
            expandedUngated = (caps.isExpandedArg?.let { call(it, row, true) } ?: call(caps.isExpandedNoArg, row)) == true,
            userExpanded = boolField(caps.fUserExpanded, row, "mUserExpanded"),
            hasUserChangedExpansion = boolField(caps.fHasUserChangedExpansion, row, "mHasUserChangedExpansion"),
            expandedWhenPinned = boolField(caps.fExpandedWhenPinned, row, "mExpandedWhenPinned"),
            arrowPresent = listener != null,
            pkgHasLiveSummary = pkg != null && liveRows().any { it !== row && isSummary(it) && pkgOf(it) == pkg },
        )
    }

    private fun liveRows(): List<Any> = rows.values.mapNotNull { it.get() }

    override fun snapshot(key: String): RowSnapshot? = rowFor(key)?.let { snapshot(it) }

    override fun summaryKeyOf(key: String): String? {
        val row = rowFor(key) ?: return null
        val parent = caps.fNotificationParent?.let { fieldValue(it, row, "mNotificationParent") } ?: return null
        return register(parent)
    }

    override fun summaries(): List<RowSnapshot> = liveRows().filter { isSummary(it) }.mapNotNull { snapshot(it) }

    override fun childrenOf(summaryKey: String): List<RowSnapshot> {
        val row = rowFor(summaryKey) ?: return emptyList()
        val container = caps.fChildrenContainer?.let { fieldValue(it, row, "mChildrenContainer") } ?: return emptyList()
        val children = (call(caps.getAttachedChildren, container)
            ?: caps.fAttachedChildren?.let { fieldValue(it, container, "mAttachedChildren") }) as? List<*> ?: return emptyList()
        return children.filterNotNull().mapNotNull { child -> register(child)?.let { snapshot(child) } }
    }

    override fun wallNow(): Long = System.currentTimeMillis()
    override fun uptimeNow(): Long = SystemClock.uptimeMillis()

    // --- writes ---

    /**
     * Carries out [writes] in order. With [param] (the hooked setSystemExpanded call), a SHADE
     * isSystemExpanded write replaces that call's argument instead of calling the row again.
     */
    fun execute(writes: List<CoreWrite>, param: XC_MethodHook.MethodHookParam? = null) {
        for (w in writes) {
            val outcome = try {
                EngineWriteScope.suppress { apply(w, param) }
            } catch (t: Throwable) {
                WriteOutcome.failed(t.javaClass.simpleName)
            }
            val surface = w.surface.name
            when (outcome.status) {
                WriteStatus.APPLIED -> DiagRecorder.applied(surface, w.property)
                WriteStatus.SKIPPED -> DiagRecorder.skipped(surface, w.property, outcome.reason)
                WriteStatus.FAILED -> DiagRecorder.failed(surface, w.property, outcome.reason)
            }
            if (NotifLog.enabled) Log.d(NotifLog.TAG, "write $surface ${w.property}=${w.value} key=${w.key} ${outcome.status} ${outcome.reason}")
        }
    }

    private fun apply(w: CoreWrite, param: XC_MethodHook.MethodHookParam?): WriteOutcome {
        if (w.property == "groupCollapsedByUser") return WriteOutcome.applied("engine-state")
        // The keyguard read is rewritten by the isExpanded hook itself.
        if (w.property == "allowOnKeyguard") return WriteOutcome.skipped("read-rewrite")
        if (w.property == "replaceEntry") return replaceEntry(w, param)
        val row = rowFor(w.key) ?: return WriteOutcome.skipped("no-row")
        val on = w.value == true
        return when (w.property) {
            "isSystemExpanded" -> if (param != null) {
                param.args[0] = on
                WriteOutcome.applied("argument")
            } else {
                rowCall(row, caps.setSystemExpanded, on) ?: rowCall(row, caps.setUserExpanded2, on, false)
                    ?: rowCall(row, caps.setUserExpanded1, on) ?: WriteOutcome.failed("no-setter")
            }
            "userExpansion" -> rowCall(row, caps.setUserExpanded2, on, false) ?: rowCall(row, caps.setUserExpanded1, on)
                ?: if (setField(caps.fUserExpanded, row, on)) WriteOutcome.applied("field") else WriteOutcome.failed("no-setter")
            "reselectLayout" -> {
                val layout = caps.fPrivateLayout?.let { fieldValue(it, row, "mPrivateLayout") }
                    ?: return WriteOutcome.skipped("no-private-layout")
                rowCall(layout, caps.selectLayout, false, true) ?: WriteOutcome.skipped("no-selectLayout")
            }
            "groupExpanded" -> setGroupExpanded(row, on)
            "arrowExpand", "arrowToggle" -> clickArrow(row, w.key, toggle = w.property == "arrowToggle")
            "expandedWhenPinned" -> if (setField(caps.fExpandedWhenPinned, row, on)) {
                notifyHeightChanged(row)
                WriteOutcome.applied("field")
            } else WriteOutcome.failed("no-field")
            else -> WriteOutcome.skipped("unknown-property")
        }
    }

    private fun rowCall(target: Any, m: Method?, vararg args: Any?): WriteOutcome? {
        m ?: return null
        m.isAccessible = true
        m.invoke(target, *args)
        return WriteOutcome.applied(m.name)
    }

    private fun notifyHeightChanged(row: Any) {
        caps.notifyHeightChanged?.let { call(it, row, false) } ?: call(caps.notifyHeightChangedReason, row, "autoexpand", false)
    }

    private fun setGroupExpanded(row: Any, on: Boolean): WriteOutcome {
        val manager = caps.fGroupExpansionManager?.let { fieldValue(it, row, "mGroupExpansionManager") }
        val entry = entryOf(row)
        if (manager != null && entry != null) {
            caps.setGroupExpanded?.let { return rowCall(manager, it, entry, on)!! }
            val entryAdapter = call(caps.entryGetAdapter, row) ?: caps.fEntryAdapter?.let { fieldValue(it, row, "mEntryAdapter") }
            if (entryAdapter != null) caps.setGroupExpandedAdapter?.let { return rowCall(manager, it, entryAdapter, on)!! }
        }
        return rowCall(row, caps.setUserExpanded2, on, true) ?: WriteOutcome.failed("no-group-writer")
    }

    /**
     * The heads-up arrow is clicked as the user would, marked programmatic so ArrowIntent doesn't
     * count it; without a listener, the pinned-expanded field is set and the row's height is
     * taken from its expanded child (fallbackKey).
     */
    private fun clickArrow(row: Any, key: String, toggle: Boolean): WriteOutcome {
        val listener = caps.fExpandClickListener?.let { fieldValue(it, row, "mExpandClickListener") }
        val onClick = caps.arrowOnClick
        if (listener != null && onClick != null) {
            ArrowIntent.programmatic { onClick.invoke(listener, row) }
            return WriteOutcome.applied("arrow")
        }
        val expanded = !toggle || !boolField(caps.fExpandedWhenPinned, row, "mExpandedWhenPinned")
        if (!setField(caps.fExpandedWhenPinned, row, expanded)) return WriteOutcome.failed("no-arrow")
        fallbackKey = if (expanded) key else null
        notifyHeightChanged(row)
        return WriteOutcome.applied("field-fallback")
    }

    /** A stale heads-up entry is swapped for the fresh row's entry in the hooked call. */
    private fun replaceEntry(w: CoreWrite, param: XC_MethodHook.MethodHookParam?): WriteOutcome {
        val fresh = (w.value as? String)?.let { rowFor(it) }?.let { entryOf(it) } ?: return WriteOutcome.skipped("no-fresh-entry")
        val args = param?.args ?: return WriteOutcome.skipped("no-call")
        if (caps.notificationEntryClass?.isInstance(args.getOrNull(0)) != true) return WriteOutcome.skipped("not-an-entry")
        args[0] = fresh
        return WriteOutcome.applied("argument")
    }

    /** A heads-up about to show: the engine allows it, swaps it for a fresher sibling, or vetoes it. */
    fun offer(param: XC_MethodHook.MethodHookParam, engine: ExpandEngine, entry: Any, viaEntryAdded: Boolean) {
        val key = registerEntry(entry) ?: return
        val result = engine.handle(CoreEvent.HudOffer(key))
        when (result.decision) {
            CoreDecision.VETO -> param.result = null
            CoreDecision.REPLACE -> execute(result.writes, param)
            else -> {}
        }
        DiagRecorder.decision(if (viaEntryAdded) "onEntryAdded" else "showNotification", result.decision.name, result.reason, key, SystemClock.uptimeMillis())
    }

    // --- aux hooks ---

    fun installAuxHooks(lpparam: XC_LoadPackage.LoadPackageParam, core: ExpandEngine) {
        (caps.removeNotification ?: caps.removeNotificationAlt)?.let {
            SafeHooks.hookMethod("SystemUiAdapter.removeNotification", it, CancelHook(core, this))
        }
        caps.arrowOnClick?.let { SafeHooks.hookMethod("SystemUiAdapter.onClick", it, ArrowClickHook()) }
        caps.collapseGroups?.let { SafeHooks.hookMethod("SystemUiAdapter.collapseGroups", it, GroupSessionResetHook(core, this)) }
        for (m in listOfNotNull(caps.getPinnedHeadsUpHeight, caps.getIntrinsicHeight)) {
            val name = "SystemUiAdapter.${m.name}"
            SafeHooks.hookMethod(name, m, HudFallbackHeightHook(name, this))
        }
        val show = caps.showNotification ?: caps.showNotification1
        caps.onEntryAdded?.let {
            // Without showNotification the offer is made when the entry is added; without
            // setPinnedStatus the pin is read from the same call.
            SafeHooks.hookMethod("SystemUiAdapter.onEntryAdded", it,
                OnEntryAddedHook(show == null, this, core, caps.setPinnedStatus == null))
        }
        show?.let { SafeHooks.hookMethod("SystemUiAdapter.showNotification", it, hook("SystemUiAdapter.showNotification") { param ->
            param.args.getOrNull(0)?.let { offer(param, core, it, false) }
        }) }
        caps.shadeSetExpanded?.let { SafeHooks.hookMethod("SystemUiAdapter.setIsExpanded", it, hook("SystemUiAdapter.setIsExpanded") { param ->
            val expanded = param.args.getOrNull(0) == true
            if (expanded) shadeOpenEvents.incrementAndGet()
            // One scan per shade open: the engine opens the groups waiting for it.
            if (shadeSession.onExpanded(expanded)) {
                shadeSessionScans.incrementAndGet()
                execute(core.handle(CoreEvent.SessionStart("shade-open")).writes)
            }
        }) }
    }

    /** A before hook that waits for the gate and contains its failures, as every hook here does. */
    private fun hook(name: String, body: (XC_MethodHook.MethodHookParam) -> Unit) = object : XC_MethodHook() {
        override fun beforeHookedMethod(param: MethodHookParam) {
            if (!EngineGate.ready) { SafeHooks.skipOnce(name, "before"); return }
            try { body(param) } catch (t: Throwable) {
                SafeHooks.recordFailure(name, "before", t)
                SafeHooks.logOnce("$name|before|${t.javaClass.name}", "hook $name before failed: $t", t)
            }
        }
    }
}
