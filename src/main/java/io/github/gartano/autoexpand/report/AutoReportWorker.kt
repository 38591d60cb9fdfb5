/*
 * Runs one background report pulse under WorkManager: it may wait on a first pulse, exits as
 * success unless stored consent is YES, then runs the report job on the IO dispatcher, logs its
 * summary line and maps the outcome to a WorkManager result.
 */
package io.github.gartano.autoexpand.report

import android.content.Context
import android.util.Log
import androidx.work.CoroutineWorker
import androidx.work.ListenableWorker.Result
import androidx.work.WorkerParameters
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.delay
import kotlinx.coroutines.withContext

class AutoReportWorker(
    context: Context,
    private val params: WorkerParameters,
) : CoroutineWorker(context, params) {

    override suspend fun doWork(): Result {
        val ctx = applicationContext
        val firstPulse = params.inputData.getBoolean(AutoReportScheduler.FIRST_PULSE_INPUT, false)
        // The first pulse waits a minute before running.
        if (firstPulse) delay(AutoReportScheduler.SETTLE_WINDOW_MS)

        val consent = PrefsReportStore(ctx).load().consent
        if (!ConsentGate.enabled(consent)) return Result.success()

        val result = withContext(Dispatchers.IO) {
            AutoReportFactory.create(ctx, params.network).run()
        }
        Log.d("AutoExpand", result.logLine())

        // FAILED and WAITING_LIVE ask WorkManager to reschedule this work, while every other
        // action, NOT_CONFIGURED included, ends it as success.
        return when (result.action) {
            PulseAction.FAILED -> Result.retry()
            PulseAction.WAITING_LIVE -> Result.retry()
            PulseAction.NOT_CONFIGURED -> Result.success()
            else -> Result.success()
        }
    }
}
