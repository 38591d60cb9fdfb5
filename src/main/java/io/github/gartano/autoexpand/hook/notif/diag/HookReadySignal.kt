/*
 * Tells the module app that hooks are live in this process by sending a broadcast that carries the
 * pid and the process start time. Together, these two values tell apart two processes that reuse
 * the same pid.
 */
package io.github.gartano.autoexpand.hook.notif.diag

import android.content.Context
import android.content.Intent
import io.github.gartano.autoexpand.hook.SafeHooks
import io.github.gartano.autoexpand.hook.notif.NotifLog

object HookReadySignal {
    /**
     * Broadcasts a hook-ready signal to the module package carrying this process's pid and
     * start time. The whole body runs under SafeHooks.install.
     */
    fun send(context: Context) {
        SafeHooks.install("HookReadySignal.send") {
            val ctx = context.applicationContext ?: context
            // setPackage makes the broadcast explicit to the module package.
            // FLAG_INCLUDE_STOPPED_PACKAGES lets it reach that app even while the app is in the
            // stopped state.
            ctx.sendBroadcast(
                Intent(HOOK_READY_ACTION)
                    .setPackage("io.github.gartano.autoexpand")
                    .addFlags(Intent.FLAG_INCLUDE_STOPPED_PACKAGES)
                    .putExtra(HOOK_EXTRA_PID, DiagProcess.pid)
                    .putExtra(HOOK_EXTRA_STARTED_AT, DiagProcess.startedAtMs)
            )
            NotifLog.i("hook ready signal pid=" + DiagProcess.pid +
                " startedAt=" + DiagProcess.startedAtMs)
        }
    }
}
