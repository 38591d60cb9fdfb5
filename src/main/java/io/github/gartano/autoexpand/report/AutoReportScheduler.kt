/*
 * Keeps WorkManager in step with the stored consent and hook signal through two unique one-time
 * requests for AutoReportWorker. onHookReady saves the signal, then replaces any queued first
 * pulse if consent is on and the current identity has not had its first pulse. apply cancels both
 * entries when consent is off; otherwise it enqueues the first pulse under KEEP when a signal
 * exists, along with a daily request delayed 24 hours. answerConsent saves the answer and then
 * calls apply, and errors inside onHookReady and apply are noted through the collector rather than
 * thrown.
 */
package io.github.gartano.autoexpand.report

import android.content.Context
import java.util.concurrent.TimeUnit

/**
 * Schedules the two unique work entries (first pulse and daily pulse) from the persisted consent.
 * Unique names with KEEP mean re-calling [apply] never stacks duplicates.
 */
object AutoReportScheduler {
    const val FIRST_PULSE = "ae-report-first"
    const val PERIODIC_PULSE = "ae-report-24h"
    /**
     * Boolean input key set to true on every first-pulse request.
     */
    const val FIRST_PULSE_INPUT = "first_pulse"
    const val SETTLE_WINDOW_MS = 60_000L
    private const val PERIOD_HOURS = 24L

    // Records the hook signal and, with consent, starts the first pulse for a new identity.
    fun onHookReady(context: Context, signal: HookSignal) {
        val app = context.applicationContext
        try {
            val store = PrefsReportStore(app)
            val s = store.load()
            // The signal is saved before the consent check, so it is recorded even while reporting
            // is off.
            store.save(s.copy(hookSignal = signal))
            if (!ConsentGate.enabled(s.consent)) return
            if (identityOf(app).key in s.firstPulseIdentities) return
            // REPLACE swaps any queued first pulse for a new request on each hook-ready call,
            // unlike apply's KEEP, which leaves a queued one alone.
            enqueueFirst(app, firstPulseConstraints(), androidx.work.ExistingWorkPolicy.REPLACE)
        } catch (err: Throwable) {
            ReportCollector.noteRecoverable("scheduler.hookReady", err)
        }
    }

    fun apply(context: Context) {
        val app = context.applicationContext
        try {
            val store = PrefsReportStore(app)
            val s = store.load()
            val wm = androidx.work.WorkManager.getInstance(app)
            if (!ConsentGate.enabled(s.consent)) {
                // Consent off: cancel both entries.
                wm.cancelUniqueWork(FIRST_PULSE)
                wm.cancelUniqueWork(PERIODIC_PULSE)
                return
            }
            val constraints = constraints()
            val identity = identityOf(app)
            val hookSignal = s.hookSignal
            // Without a recorded hook signal no first pulse is queued here; onHookReady queues it
            // once a signal arrives.
            if (hookSignal != null && identity.key !in s.firstPulseIdentities) {
                enqueueFirst(app, firstPulseConstraints(), androidx.work.ExistingWorkPolicy.KEEP)
            }
            // Daily pulse: a one-time request delayed by the period, kept if already queued.
            val periodic = androidx.work.OneTimeWorkRequestBuilder<AutoReportWorker>()
                .setInitialDelay(PERIOD_HOURS, TimeUnit.HOURS)
                .setConstraints(constraints)
                .build()
            // Under KEEP an already queued daily request keeps its original delay, so repeated
            // apply calls do not push the run back by another 24 hours.
            wm.enqueueUniqueWork(PERIODIC_PULSE, androidx.work.ExistingWorkPolicy.KEEP, periodic)
        } catch (err: Throwable) {
            // Scheduling failures are noted, never thrown.
            ReportCollector.noteRecoverable("scheduler.apply", err)
        }
    }

    private fun identityOf(context: Context) =
        ReportIdentity.of(ReportCollector.deviceFacts(context))

    fun answerConsent(context: Context, allow: Boolean) {
        val app = context.applicationContext
        val store = PrefsReportStore(app)
        val s = store.load()
        // Consent is saved before apply runs, so apply loads the new answer and schedules or
        // cancels to match it.
        store.save(s.copy(consent = ConsentGate.answer(s.consent, allow)))
        apply(app)
    }

    private fun constraints(): androidx.work.Constraints =
        androidx.work.Constraints.Builder()
            .setRequiredNetworkType(androidx.work.NetworkType.CONNECTED)
            .setRequiresBatteryNotLow(true)
            .build()

    // Same network requirement as the daily pulse, but without the battery-not-low requirement.
    private fun firstPulseConstraints(): androidx.work.Constraints =
        androidx.work.Constraints.Builder()
            .setRequiredNetworkType(androidx.work.NetworkType.CONNECTED)
            .build()

    // One-time expedited request (runs as normal work when out of quota), flagged as the first pulse.
    private fun enqueueFirst(
        app: Context,
        constraints: androidx.work.Constraints,
        policy: androidx.work.ExistingWorkPolicy,
    ) {
        val wm = androidx.work.WorkManager.getInstance(app)
        val request = androidx.work.OneTimeWorkRequestBuilder<AutoReportWorker>()
            .setInputData(androidx.work.workDataOf(FIRST_PULSE_INPUT to true))
            .setExpedited(androidx.work.OutOfQuotaPolicy.RUN_AS_NON_EXPEDITED_WORK_REQUEST)
            .setConstraints(constraints)
            .build()
        // Both callers use the same unique name, so the policy decides whether an existing
        // first-pulse request survives.
        wm.enqueueUniqueWork(FIRST_PULSE, policy, request)
    }
}
