/*
 * Runs every SelfTestId scenario in entry order and produces one SelfTestReport. run() gives up
 * early, marking every scenario skipped when notifications cannot be posted, or failed when the
 * first diagnostics dump is missing or does not parse. Otherwise each scenario posts a
 * notification, waits, dumps diagnostics and records an Observation. Each observation's before
 * snapshot is the last after snapshot that parsed, so snapshots chain from one scenario to the
 * next. Logcat is captured once after the loop, and verdicts are judged in a final pass.
 */
package io.github.gartano.autoexpand.selftest

import android.app.KeyguardManager
import android.content.Context
import io.github.gartano.autoexpand.hook.notif.diag.DiagSnapshot
import io.github.gartano.autoexpand.report.DiagClient
import io.github.gartano.autoexpand.report.DiagParser
import io.github.gartano.autoexpand.report.DiagResult
import io.github.gartano.autoexpand.report.FeatureFacts
import io.github.gartano.autoexpand.report.SelfTestStatus

/**
 * Drives the full self-test: posts each scenario's notification and judges its
 * verdict against diagnostics snapshots taken before and after.
 *
 * All I/O (diag dump, logcat, notifications) is injected through the
 * constructor. The progress callback ([onUpdate]) receives each result with its
 * index and the total; it is invoked synchronously on the calling thread.
 */
class SelfTestRunner(
    private val context: Context,
    private val features: FeatureFacts,
    private val notifier: SelfTestNotifier = SelfTestNotifier(context),
    private val dump: (Context) -> DiagResult = { ctx -> DiagClient.request(ctx) },
    private val logCapture: () -> LogcatCapture = { ModuleLog.capture() },
    private val sleep: (Long) -> Unit = { Thread.sleep(it) },
    private val clock: () -> Long = { System.currentTimeMillis() },
    private val onUpdate: (result: SelfTestResult, index: Int, total: Int) -> Unit = { _, _, _ -> },
) {

    // One scenario's posted notification, the snapshots around it (either may be null), and the
    // clock window from start to end that is later used to slice its log lines.
    data class Observation(val id: SelfTestId, val posted: PostedNotification,
        val before: DiagSnapshot?, val after: DiagSnapshot?, val start: Long, val end: Long)

    /** Skip reason if this scenario cannot run on the current device state, else null. */
    private fun precondition(id: SelfTestId, locked: Boolean): String? = when {
        /**
         * The requiresLocked check comes first, so a scenario with both flags set is skipped in
         * either lock state.
         */
        id.requiresLocked && !locked -> "unlocked — reason=lock-screen rows require a locked device"
        id.requiresUnlocked && locked -> "locked — reason=this scenario needs an unlocked device"
        else -> null
    }

    fun run(): SelfTestReport {
        val startedAt = clock()
        val km = context.getSystemService(KeyguardManager::class.java)
        // A missing KeyguardManager counts as unlocked, so every requiresLocked scenario is then
        // skipped.
        val deviceLocked = km?.isKeyguardLocked ?: false
        val total = SelfTestId.entries.size
        val results = ArrayList<SelfTestResult>(total)

        if (!notifier.canPost()) {
            SelfTestId.entries.forEachIndexed { i, id ->
                val res = skipped(id, "notifications disabled — reason=POST_NOTIFICATIONS denied")
                results += res; onUpdate(res, i + 1, total)
            }
            // The early reports carry empty dump texts and a null snapshot, and the reason goes in
            // the error field.
            return SelfTestReport(results, "", "", null, "notifications-disabled",
                logCapture(), startedAt, clock(), deviceLocked)
        }

        val mainBefore = dump(context)
        val mainBeforeParsed = mainBefore.text?.let { DiagParser.parse(it) }
        val mainBeforeSnapshot = mainBeforeParsed?.snapshot
        // Text that is present but does not parse also fails every scenario; the reason takes the
        // dump error first, then the parse error.
        if (mainBefore.text == null || mainBeforeSnapshot == null) {
            val reason = "diag dump unavailable — reason=" + (mainBefore.error
                ?: mainBeforeParsed?.error ?: "unknown")
            SelfTestId.entries.forEachIndexed { i, id ->
                val res = failed(id, reason); results += res; onUpdate(res, i + 1, total)
            }
            return SelfTestReport(results, "", "", null, reason,
                logCapture(), startedAt, clock(), deviceLocked)
        }

        val observations = mutableListOf<Observation>()
        val skippedVerdicts = mutableMapOf<SelfTestId, SelfTestResult>()
        // This advances only when a later dump parses, so after a failed dump the next scenario is
        // compared against the last good snapshot.
        var before = mainBeforeSnapshot
        // Holds the latest non-null dump text, so the final report reflects the last dump that
        // returned text.
        var lastDumpText = mainBefore.text ?: ""
        try {
            for ((i, id) in SelfTestId.entries.withIndex()) {
                onUpdate(SelfTestResult(id, id.title, SelfTestStatus.RUNNING, ""), i, total)
                val skipReason = precondition(id, deviceLocked)
                if (skipReason != null) {
                    // A skipped scenario posts nothing and leaves before unchanged; its verdict is
                    // sent to onUpdate only in the final pass.
                    skippedVerdicts[id] = skipped(id, skipReason); continue
                }
                val start = clock()
                val posted = notifier.post(id)
                sleep(id.waitMs)
                val end = clock()
                val reply = dump(context)
                val snapshot = reply.text?.let { DiagParser.parse(it).snapshot }
                reply.text?.let { lastDumpText = it }
                observations += Observation(id, posted, before, snapshot, start, end)
                if (snapshot != null) before = snapshot
                // Clearing the notifications and pausing 300 ms means the next scenario starts
                // without the previous notification.
                notifier.cancelAll()
                sleep(300)
            }
        } finally {
            // Removes the posted notifications even if post, sleep or dump throws; the exception
            // still propagates and no report is returned.
            notifier.cancelAll()
        }

        val capture = logCapture()
        SelfTestId.entries.forEachIndexed { i, id ->
            val verdict = skippedVerdicts[id] ?: run {
                val obs = observations.firstOrNull { it.id == id }
                if (obs == null) failed(id, "scenario did not run")
                else {
                    // Limit the log lines to this scenario's observation period.
                    val logLines = if (capture.ok) {
                        ModuleLog.slice(capture.lines, obs.start, obs.end)
                    } else ModuleLog.unavailable(capture.reason)
                    SelfTestVerdict.judge(id, obs.posted, obs.before, obs.after,
                        logLines, features)
                }
            }
            // Verdicts are reported with a one-based index, so the last call has index equal to
            // total, while the RUNNING updates used zero-based indices.
            results += verdict; onUpdate(verdict, i + 1, total)
        }

        // If the last dump text does not parse, the report falls back to the initial snapshot but
        // still carries the parse error.
        val mainAfter = DiagParser.parse(lastDumpText)
        return SelfTestReport(results, lastDumpText, mainBefore.text ?: "",
            mainAfter.snapshot ?: mainBeforeSnapshot, mainAfter.error, capture,
            startedAt, clock(), deviceLocked)
    }
}
