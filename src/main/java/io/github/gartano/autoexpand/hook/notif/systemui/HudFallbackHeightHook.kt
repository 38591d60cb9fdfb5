/*
 * After the hooked method returns, this hook replaces its result with the measured height of the
 * row's expanded child. It does so only for a heads-up row whose key equals the adapter's
 * fallbackKey. Fields come from adapter.caps, and any missing field, value or view ends the hook
 * and keeps the original result. It waits for EngineGate.ready, and failures are recorded and
 * logged under the name given at construction.
 */
package io.github.gartano.autoexpand.hook.notif.systemui

import android.util.Log
import android.view.View

import de.robv.android.xposed.XC_MethodHook

import io.github.gartano.autoexpand.hook.SafeHooks
import io.github.gartano.autoexpand.hook.notif.EngineGate
import io.github.gartano.autoexpand.hook.notif.NotifLog

internal class HudFallbackHeightHook(
        private val name: String,
        private val adapter: SystemUiAdapter
    ) : XC_MethodHook() {
        override fun afterHookedMethod(param: MethodHookParam) {
            if (!EngineGate.ready) {
                SafeHooks.skipOnce(name, "after")
                return
            }
            try {
                val row = param.thisObject ?: return
                // Only rows whose heads-up flag reads true are changed; every other row keeps its
                // normal result.
                if (!adapter.boolField(adapter.caps.fIsHeadsUp, row, "mIsHeadsUp")) return
                val key = adapter.keyOf(row) ?: return
                if (key != adapter.fallbackKey) return
                val fPrivate = adapter.caps.fPrivateLayout ?: return
                val privateLayout = adapter.fieldValue(fPrivate, row, "mPrivateLayout") ?: return
                val fExpanded = adapter.caps.fExpandedChild
                val expandedChild = if (fExpanded != null) {
                    adapter.fieldValue(fExpanded, privateLayout, "mExpandedChild") as? View
                } else null
                expandedChild ?: return
                val measuredHeight = expandedChild.measuredHeight
                // A view not yet measured reports 0, so the original result stays. For example,
                // result 120 with measured 340 becomes 340, while 340 and 340 is left alone with
                // no log.
                if (measuredHeight <= 0 || param.result == measuredHeight) return
                param.result = measuredHeight
                if (NotifLog.enabled) {
                    Log.d(NotifLog.TAG, "hud fallback height key=$key h=$measuredHeight")
                }
            } catch (t: Throwable) {
                SafeHooks.recordFailure(name, "after", t)
                SafeHooks.logOnce(
                    "$name|after|${t.javaClass.name}",
                    "hook $name after failed: $t",
                    t
                )
            }
        }
    }
