/*
 * Runs around an entry-added call. Before the call it can offer the entry to the engine through
 * the adapter. After the call, when the second argument is a pinned status, it registers the entry
 * and sends a pinned event. The two constructor flags switch each half on or off on its own.
 * Pinned results have their writes carried out by the adapter and are recorded in DiagRecorder
 * with an uptime stamp. Failures in either half are recorded and logged rather than thrown.
 */
package io.github.gartano.autoexpand.hook.notif.systemui

import android.os.SystemClock
import android.util.Log

import de.robv.android.xposed.XC_MethodHook

import io.github.gartano.autoexpand.hook.SafeHooks
import io.github.gartano.autoexpand.hook.notif.EngineGate
import io.github.gartano.autoexpand.hook.notif.NotifLog
import io.github.gartano.autoexpand.hook.notif.core.CoreEvent
import io.github.gartano.autoexpand.hook.notif.core.ExpandEngine
import io.github.gartano.autoexpand.hook.notif.diag.DiagRecorder

internal class OnEntryAddedHook(
        private val offer: Boolean,
        private val adapter: SystemUiAdapter,
        private val engine: ExpandEngine,
        private val pinFromEntryAdded: Boolean
    ) : XC_MethodHook() {
        override fun beforeHookedMethod(param: MethodHookParam) {
            // When offer is false the hook returns before the ready check, so no skip is recorded.
            if (!offer) return
            if (!EngineGate.ready) {
                SafeHooks.skipOnce("SystemUiAdapter.onEntryAdded", "before")
                return
            }
            try {
                // Both the first argument and the entry read from it may be null, and either null
                // skips the offer.
                param.args.getOrNull(0)?.let { adapter.headsUpEntryEntry(it)?.let { e ->
                    adapter.offer(param, engine, e, true) } }
            } catch (t: Throwable) {
                SafeHooks.recordFailure("SystemUiAdapter.onEntryAdded", "before", t)
                SafeHooks.logOnce(
                    "SystemUiAdapter.onEntryAdded|before|${t.javaClass.name}",
                    "hook SystemUiAdapter.onEntryAdded before failed: $t",
                    t
                )
            }
        }
        override fun afterHookedMethod(param: MethodHookParam) {
            if (!pinFromEntryAdded) return
            if (!EngineGate.ready) {
                SafeHooks.skipOnce("SystemUiAdapter.onEntryAdded", "after")
                return
            }
            try {
                // A missing second argument counts as not pinned, so nothing is sent.
                val pinned = param.args.getOrNull(1)?.let { adapter.isPinnedStatus(it) } ?: false
                if (pinned) {
                    val entry = param.args.getOrNull(0) ?: return
                    val e = adapter.headsUpEntryEntry(entry) ?: return
                    // Registering yields the key the engine and logs use; a null key stops before
                    // any engine event.
                    val key = adapter.registerEntry(e) ?: return
                    val result = engine.handle(CoreEvent.Pinned(key, true))
                    adapter.execute(result.writes)
                    // Uptime is the monotonic clock since boot and excludes deep sleep, so stamps
                    // order decisions but are not wall time.
                    DiagRecorder.decision("onEntryAdded", result.decision.name, result.reason, key, SystemClock.uptimeMillis())
                    if (NotifLog.enabled) {
                        Log.d(NotifLog.TAG, "hud pinned from onEntryAdded key=$key decision=${result.decision}")
                    }
                }
            } catch (t: Throwable) {
                SafeHooks.recordFailure("SystemUiAdapter.onEntryAdded", "after", t)
                SafeHooks.logOnce(
                    "SystemUiAdapter.onEntryAdded|after|${t.javaClass.name}",
                    "hook SystemUiAdapter.onEntryAdded after failed: $t",
                    t
                )
            }
        }
    }
