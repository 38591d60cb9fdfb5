/*
 * Before the hooked method runs, this hook turns its first argument, when that is a String key,
 * into a cancel event for the expand engine. The adapter then carries out the writes the engine
 * returns. Until EngineGate.ready is set the hook only records a skip. Any throwable is recorded
 * and logged under a key built from the label, phase and exception class. The hook neither sets a
 * result nor rethrows, so the hooked method runs as usual.
 */
package io.github.gartano.autoexpand.hook.notif.systemui

import android.util.Log

import de.robv.android.xposed.XC_MethodHook

import io.github.gartano.autoexpand.hook.SafeHooks
import io.github.gartano.autoexpand.hook.notif.EngineGate
import io.github.gartano.autoexpand.hook.notif.NotifLog
import io.github.gartano.autoexpand.hook.notif.core.CoreEvent
import io.github.gartano.autoexpand.hook.notif.core.ExpandEngine

internal class CancelHook(
        private val engine: ExpandEngine,
        private val adapter: SystemUiAdapter
    ) : XC_MethodHook() {
        override fun beforeHookedMethod(param: MethodHookParam) {
            if (!EngineGate.ready) {
                SafeHooks.skipOnce("SystemUiAdapter.removeNotification", "before")
                return
            }
            try {
                // A missing or non-String first argument ends the hook with no event sent to the
                // engine.
                val key = param.args.getOrNull(0) as? String ?: return
                val result = engine.handle(CoreEvent.Cancel(key))
                adapter.execute(result.writes)
                if (NotifLog.enabled) {
                    Log.d(NotifLog.TAG, "cancel observed key=$key reason=${result.reason}")
                }
            } catch (t: Throwable) {
                SafeHooks.recordFailure("SystemUiAdapter.removeNotification", "before", t)
                SafeHooks.logOnce(
                    "SystemUiAdapter.removeNotification|before|${t.javaClass.name}",
                    "hook SystemUiAdapter.removeNotification before failed: $t",
                    t
                )
            }
        }
    }
