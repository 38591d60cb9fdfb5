/*
 * After the hooked group collapse, this hook ends the engine's group session, re-arms the shade
 * scan gate and reports how many shade opens and scans the session counted. The counters and gate
 * live on the shared SystemUiAdapter, and this hook restarts the per-session tallies. It does
 * nothing until EngineGate.ready is set, and failures are only recorded and logged.
 */
package io.github.gartano.autoexpand.hook.notif.systemui

import android.util.Log

import de.robv.android.xposed.XC_MethodHook

import io.github.gartano.autoexpand.hook.SafeHooks
import io.github.gartano.autoexpand.hook.notif.EngineGate
import io.github.gartano.autoexpand.hook.notif.NotifLog
import io.github.gartano.autoexpand.hook.notif.core.CoreEvent
import io.github.gartano.autoexpand.hook.notif.core.ExpandEngine

internal class GroupSessionResetHook(
        private val engine: ExpandEngine,
        private val adapter: SystemUiAdapter
    ) : XC_MethodHook() {
        override fun afterHookedMethod(param: MethodHookParam) {
            if (!EngineGate.ready) {
                SafeHooks.skipOnce("SystemUiAdapter.collapseGroups", "after")
                return
            }
            try {
                val result = engine.handle(CoreEvent.SessionEnd("collapseGroups"))
                // Re-arms the gate so the next shade expansion may trigger one more automatic
                // scan.
                adapter.shadeSession.onShadeClosed()
                // Each counter is read and set to zero in one call. For example, 3 opens and 2
                // scans are reported once, and the next session starts from 0.
                val opens = adapter.shadeOpenEvents.getAndSet(0)
                val scans = adapter.shadeSessionScans.getAndSet(0)
                // A session with no open events writes no summary line, whatever the scan count.
                if (opens > 0) NotifLog.i("shade open session events=$opens scans=$scans")
                if (NotifLog.enabled) {
                    Log.d(
                        NotifLog.TAG,
                        "group session end decision=${result.decision} " +
                            "reason=${result.reason}"
                    )
                }
            } catch (t: Throwable) {
                SafeHooks.recordFailure("SystemUiAdapter.collapseGroups", "after", t)
                SafeHooks.logOnce(
                    "SystemUiAdapter.collapseGroups|after|${t.javaClass.name}",
                    "hook SystemUiAdapter.collapseGroups after failed: $t",
                    t
                )
            }
        }
    }
