/*
 * Filters incoming broadcasts by one action, reads the pid and start time extras, logs them, and
 * forwards them to the scheduler as a HookSignal only when both are positive.
 */
package io.github.gartano.autoexpand.report

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.util.Log

/**
 * Receives the hook-ready broadcast and hands the process identity it carries to [AutoReportScheduler].
 */
class HookReadyReceiver : BroadcastReceiver() {
    override fun onReceive(context: Context, intent: Intent) {
        if (intent.action != "io.github.example.autoexpand.action.HOOK_READY") return
        // A missing extra reads as 0, which the positivity check below then rejects.
        val pid = intent.getIntExtra("pid", 0)
        val startedAt = intent.getLongExtra("startedAt", 0L)
        Log.d("AutoExpand", "hook ready broadcast accepted pid=$pid startedAt=$startedAt")
        // Only a concrete pid + start time is passed on to the scheduler.
        if (pid > 0 && startedAt > 0L) {
            AutoReportScheduler.onHookReady(context, HookSignal(pid, startedAt))
        }
    }
}
