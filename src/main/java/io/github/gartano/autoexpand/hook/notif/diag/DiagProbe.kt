/*
 * Registers, once per process, a broadcast receiver that answers diagnostic dump requests by
 * capturing a DiagState snapshot and returning DiagDump's text as the broadcast result. install
 * wraps installReceiver in SafeHooks, and the receiver field is both the record of the
 * registration and the once-only guard. Delivery is limited to senders holding the named
 * permission, and the handler body runs under its own separately labelled SafeHooks wrapper.
 */
package io.github.gartano.autoexpand.hook.notif.diag

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import io.github.gartano.autoexpand.hook.SafeHooks
import io.github.gartano.autoexpand.hook.notif.NotifLog

/**
 * Registers a permission-protected receiver in the hooked process that answers diagnostic dump
 * broadcasts with the rendered [DiagState] snapshot as the broadcast's result data.
 */
object DiagProbe {

    @Volatile private var receiver: BroadcastReceiver? = null

    private fun installReceiver(context: Context) {
        // Re-entrancy guard: only one receiver per process.
        if (receiver != null) return
        // Registering on the application context keeps the receiver from being tied to whatever
        // component supplied the context.
        val appCtx = context.applicationContext ?: context
        val r = object : BroadcastReceiver() {
            override fun onReceive(context: Context?, intent: Intent?) {
                SafeHooks.install("DiagProbe.onReceive") {
                    if (intent?.action == DIAG_ACTION) {
                        // The callback's context is nullable, so the captured application context
                        // stands in.
                        val snap = DiagState.capture(context ?: appCtx)
                        val dump = DiagDump.build(snap)
                        // Result data reaches the sender only when the broadcast was sent ordered.
                        setResultData(dump)
                        NotifLog.i("diag dump served chars=${dump.length}")
                    }
                }
            }
        }
        appCtx.registerReceiver(
            r,
            IntentFilter(DIAG_ACTION),
            DIAG_PERMISSION,
            null,
            Context.RECEIVER_EXPORTED
        )
        // The guard is set only after registerReceiver returns, so a registration that throws
        // leaves a later install free to retry.
        receiver = r
        NotifLog.i("diag receiver installed")
    }

    /** SafeHooks-guarded entry point; installs the dump receiver once. */
    fun install(context: Context) {
        SafeHooks.install("DiagProbe.install") { installReceiver(context) }
    }
}
