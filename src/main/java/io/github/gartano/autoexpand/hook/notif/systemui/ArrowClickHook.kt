/*
 * Brackets the hooked click with ArrowIntent.enter before it runs and ArrowIntent.exit after it,
 * so work done during the click happens between the two calls. Each half checks EngineGate.ready
 * on its own and, when it is not set, only records a skip. Failures are recorded and logged
 * without reaching the hooked method.
 */
package io.github.gartano.autoexpand.hook.notif.systemui

import de.robv.android.xposed.XC_MethodHook

import io.github.gartano.autoexpand.hook.SafeHooks
import io.github.gartano.autoexpand.hook.notif.EngineGate

internal class ArrowClickHook : XC_MethodHook() {
        /**
         * Runs before the original method body, so enter happens before any of its work.
         */
        override fun beforeHookedMethod(param: MethodHookParam) {
            if (!EngineGate.ready) {
                SafeHooks.skipOnce("SystemUiAdapter.onClick", "before")
                return
            }
            try {
                ArrowIntent.enter()
            } catch (t: Throwable) {
                SafeHooks.recordFailure("SystemUiAdapter.onClick", "before", t)
                SafeHooks.logOnce(
                    "SystemUiAdapter.onClick|before|${t.javaClass.name}",
                    "hook SystemUiAdapter.onClick before failed: $t",
                    t
                )
            }
        }
        /**
         * Xposed calls after hooks even when the hooked method throws, so exit still follows a
         * thrown click.
         */
        override fun afterHookedMethod(param: MethodHookParam) {
            if (!EngineGate.ready) {
                SafeHooks.skipOnce("SystemUiAdapter.onClick", "after")
                return
            }
            try {
                ArrowIntent.exit()
            } catch (t: Throwable) {
                SafeHooks.recordFailure("SystemUiAdapter.onClick", "after", t)
                SafeHooks.logOnce(
                    "SystemUiAdapter.onClick|after|${t.javaClass.name}",
                    "hook SystemUiAdapter.onClick after failed: $t",
                    t
                )
            }
        }
    }
