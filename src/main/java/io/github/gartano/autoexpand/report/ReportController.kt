/*
 * Drives a diagnostic report screen by running the self-test suite, diagnosing the results,
 * writing a zip archive and optionally handing it to a relay. Every step is published through one
 * StateFlow of ReportUiState, always as a copy of the current value. The state starts from the
 * persisted store, and refresh reads the store again. runSelfTest and sendReport both go through
 * launchExclusive, so only one job runs at a time on the IO scope. sendReport first runs the
 * self-test, then diagnoses, writes and prunes the zip, saves the timestamp, and only after that
 * tries the relay.
 */
package io.github.gartano.autoexpand.report

import android.content.Context

import io.github.gartano.autoexpand.hook.notif.NotifLog
import io.github.gartano.autoexpand.selftest.SelfTestId
import io.github.gartano.autoexpand.selftest.SelfTestReport
import io.github.gartano.autoexpand.selftest.SelfTestRunner

import java.io.File
import java.util.concurrent.atomic.AtomicBoolean

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.launch

class ReportController(context: Context) {

    /**
     * The application context is kept so the controller does not hold on to the caller's context.
     */
    private val app = context.applicationContext
    private val store = PrefsReportStore(app)
    private val scope = CoroutineScope(SupervisorJob() + Dispatchers.IO)
    /**
     * Set while a launched job runs; launchExclusive drops new requests while it is true.
     */
    private val busy = AtomicBoolean(false)

    private val _state = MutableStateFlow(initialState())
    val state: StateFlow<ReportUiState> = _state.asStateFlow()

    /**
     * Volatile because it is written on an IO thread and may be read from other threads.
     */
    @Volatile
    var lastZipPath: String? = null
        private set

    private fun initialState(): ReportUiState {
        val persisted = store.load()
        return ReportUiState(
            consent = ConsentGate.enabled(persisted.consent),
            lastReportAt = persisted.lastReportAt,
            tests = pendingTests(),
            progress = ReportProgress(0, SelfTestId.entries.size),
            sendState = ReportSendState.Idle,
            ticketId = persisted.lastTicket,
        )
    }

    /**
     * Resets the tests to pending and the progress to its defaults. It leaves sendState as it is.
     */
    fun refresh() {
        val persisted = store.load()
        _state.value = _state.value.copy(
            consent = ConsentGate.enabled(persisted.consent),
            lastReportAt = persisted.lastReportAt,
            tests = pendingTests(),
            progress = ReportProgress(),
            ticketId = persisted.lastTicket,
        )
    }

    fun runSelfTest() {
        launchExclusive {
            _state.value = _state.value.copy(sendState = ReportSendState.Running)
            try {
                runSelfTestNow()
            } finally {
                _state.value = _state.value.copy(sendState = ReportSendState.Idle)
            }
        }
    }

    fun sendReport(note: String = "") {
        launchExclusive {
            _state.value = _state.value.copy(sendState = ReportSendState.Running)
            // sendReport has no finally of its own. Any exception is turned into Failed by
            // launchExclusive.
            val selfTest = runSelfTestNow()
            val features = ReportCollector.features(app)
            val findings = Diagnoser.diagnose(
                DiagnoseInput(
                    snapshot = selfTest.dump,
                    dumpError = selfTest.dumpError,
                    tests = selfTest.results,
                    features = features,
                )
            )
            val input = ReportInput(
                device = ReportCollector.deviceFacts(app),
                family = selfTest.dump?.runtime?.family ?: "unknown",
                diagnosis = findings,
                tests = selfTest.results,
                dump = selfTest.dumpText,
                dumpError = selfTest.dumpError,
                moduleLog = selfTest.logcat.lines.filter { it.tag == NotifLog.TAG },
                logcat = selfTest.logcat.lines,
                generatedAt = System.currentTimeMillis(),
                note = note,
                selftestError = if (selfTest.results.isEmpty()) "no test results" else null,
                logcatError = selfTest.logcat.reason,
                ring = selfTest.dump?.logs ?: emptyList(),
                verdict = selfTest.dump?.let { ReportVerdict.from(it, live = true) },
            )
            val zip = ReportZip.write(app, input)
            lastZipPath = zip.file.absolutePath
            // prune keeps the five newest files in cacheDir/reports.
            prune(app)
            // The store is loaded again so that only lastReportAt changes and the other persisted
            // fields keep their values.
            val persisted = store.load()
            store.save(persisted.copy(lastReportAt = input.generatedAt))
            _state.value = _state.value.copy(
                lastReportAt = input.generatedAt,
                summary = "${Diagnoser.summary(findings)} · ${testCounts(selfTest)}",
            )
            // The zip and the timestamp are already saved at this point. Without a relay the job
            // ends as Failed and clears lastTicket to "".
            if (!RelaySender.configured()) {
                _state.value = _state.value.copy(
                    sendState = ReportSendState.Failed("relay-not-configured"),
                    ticketId = "",
                )
                return@launchExclusive
            }
            _state.value = _state.value.copy(sendState = ReportSendState.Sending)
            val send = RelaySender.send(zip.file, caption(input))
            when (send.outcome) {
                RelayOutcome.SENT -> {
                    // The store is read fresh before the copy, so only the ticket is overwritten.
                    store.save(store.load().copy(lastTicket = send.ticket))
                    _state.value = _state.value.copy(
                        sendState = ReportSendState.Sent(send.ticket),
                        ticketId = send.ticket,
                    )
                }
                RelayOutcome.NOT_CONFIGURED -> {
                    _state.value = _state.value.copy(
                        sendState = ReportSendState.Failed("relay-not-configured"),
                    )
                }
                RelayOutcome.FAILED -> {
                    // A blank reason is replaced by "relay-failed".
                    val reason = send.reason.ifBlank { "relay-failed" }
                    _state.value = _state.value.copy(sendState = ReportSendState.Failed(reason))
                }
            }
        }
    }

    fun setConsent(allow: Boolean) {
        AutoReportScheduler.answerConsent(app, allow)
        // enabled is set straight from allow here, while refresh derives it again through
        // ConsentGate.
        _state.value = _state.value.copy(consent = allow)
    }

    private suspend fun runSelfTestNow(): SelfTestReport {
        val features = ReportCollector.features(app)
        // Marks every test as pending and starts the progress at 0 of the total.
        _state.value = _state.value.copy(
            tests = SelfTestId.entries.map { ReportTestUi(it.wire, it.title, SelfTestStatus.PENDING) },
            progress = ReportProgress(0, SelfTestId.entries.size, running = true),
        )
        val report = SelfTestRunner(
            context = app,
            features = features,
        ) { result, done, total ->
            _state.value = _state.value.copy(
                tests = _state.value.tests.map {
                    if (it.id == result.id.wire) {
                        ReportTestUi(result.id.wire, result.title, result.status, result.reason)
                    } else {
                        it
                    }
                },
                progress = ReportProgress(done, total, running = done < total),
            )
        }.run()
        // The final list comes from report.results, so its length follows the results rather than
        // SelfTestId.entries.
        _state.value = _state.value.copy(
            tests = report.results.map { ReportTestUi(it.id.wire, it.title, it.status, it.reason) },
            progress = ReportProgress(report.results.size, report.results.size, running = false),
            summary = testCounts(report),
        )
        return report
    }

    // Runs the block only when no other job is in progress.
    private fun launchExclusive(block: suspend () -> Unit) {
        // When busy is already true, the call returns without launching anything and without
        // changing the state.
        if (!busy.compareAndSet(false, true)) return
        scope.launch {
            try {
                block()
            } catch (throwable: Throwable) {
                ReportCollector.noteRecoverable("controller", throwable)
                _state.value = _state.value.copy(
                    sendState = ReportSendState.Failed("internal:${throwable.javaClass.simpleName}"),
                    progress = _state.value.progress.copy(running = false),
                )
            } finally {
                // busy is cleared on every exit path, including failures, so later calls can run.
                busy.set(false)
                // Only a leftover Running becomes Idle. Sending, Sent and Failed are left
                // unchanged.
                if (_state.value.sendState is ReportSendState.Running) {
                    _state.value = _state.value.copy(sendState = ReportSendState.Idle)
                }
            }
        }
    }

    private fun pendingTests(): List<ReportTestUi> {
        return SelfTestId.entries.map { ReportTestUi(it.wire, it.title, SelfTestStatus.PENDING) }
    }

    private fun caption(input: ReportInput): String {
        // Counts the findings that are not INFO. For example, two MEDIUM findings and one INFO
        // finding give triggers=2.
        val triggers = input.diagnosis.count { it.severity != Severity.INFO }
        return "Ticket #PENDING · [manual] · ${input.device.manufacturer} ${input.device.model} · " +
            "${input.device.appVersion} · family=${input.family} · triggers=$triggers"
    }

    private fun testCounts(report: SelfTestReport): String {
        val passed = report.results.count { it.status == SelfTestStatus.PASS }
        val failed = report.results.count { it.status == SelfTestStatus.FAIL }
        val skipped = report.results.count { it.status == SelfTestStatus.SKIPPED }
        return "tests PASS=$passed FAIL=$failed SKIPPED=$skipped"
    }

    // Keeps the five most recently modified report files.
    private fun prune(context: Context) {
        val dir = File(context.cacheDir, "reports")
        // If the directory is missing, listFiles returns null and nothing is deleted.
        val files = dir.listFiles()?.sortedByDescending { it.lastModified() } ?: emptyList()
        files.drop(5).forEach {
            // A failed delete is recorded and does not throw, so pruning goes on with the
            // remaining files.
            if (!it.delete()) ReportCollector.noteRecoverable("controller.prune", IllegalStateException(it.name))
        }
    }
}
