/*
 * Filters incoming broadcasts by one action, reads the pid and start time extras, logs them, and
 * forwards them to the scheduler as a HookSignal only when both are positive.
 */
package io.github.gartano.autoexpand.report

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.util.Log
import io.github.gartano.autoexpand.hook.notif.diag.HOOK_EXTRA_PID
import io.github.gartano.autoexpand.hook.notif.diag.HOOK_EXTRA_STARTED_AT
import io.github.gartano.autoexpand.hook.notif.diag.HOOK_READY_ACTION

/**
 * Receives the hook-ready broadcast and hands the process identity it carries to [AutoReportScheduler].
 */
class HookReadyReceiver : BroadcastReceiver() {
    override fun onReceive(context: Context, intent: Intent) {
        if (intent.action != HOOK_READY_ACTION) return
        // A missing extra reads as 0, which the positivity check below then rejects.
        val pid = intent.getIntExtra(HOOK_EXTRA_PID, 0)
        val startedAt = intent.getLongExtra(HOOK_EXTRA_STARTED_AT, 0L)
        Log.d("AutoExpand", "hook ready broadcast accepted pid=$pid startedAt=$startedAt")
        // Only a concrete pid + start time is passed on to the scheduler.
        if (pid > 0 && startedAt > 0L) {
            AutoReportScheduler.onHookReady(context, HookSignal(pid, startedAt))
        }
    }
}
