/*
 * Tests the report flow against a local RelayServer, whose URL reaches RelaySender through a
 * system property. Consent is stored with PrefsReportStore, and sendReport runs the self tests and
 * the upload. The controller's state ends either in Sent, with the relay's ticket, or in Failed.
 * The worker and the pulse are also run directly, to check that consent gates the daily record and
 * that consent withdrawn during a pulse is not undone. Main-looper work is pumped by hand
 * throughout, because the sends wait on it.
 */
package io.github.gartano.autoexpand.report

import android.content.Context
import android.os.Looper
import androidx.test.core.app.ApplicationProvider
import androidx.test.ext.junit.runners.AndroidJUnit4
import androidx.work.Data
import androidx.work.ForegroundUpdater
import androidx.work.ListenableWorker
import androidx.work.ProgressUpdater
import androidx.work.WorkerParameters
import androidx.work.impl.utils.futures.SettableFuture
import androidx.work.impl.utils.taskexecutor.WorkManagerTaskExecutor
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.runBlocking
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Shadows.shadowOf
import relay.RelayServer
import java.util.UUID
import java.util.concurrent.Executor
import kotlin.concurrent.thread

@RunWith(AndroidJUnit4::class)
class ReportControllerTest {
    private val app = ApplicationProvider.getApplicationContext<Context>()

    @After
    fun clearRelay() {
        // Removes the relay URL, so that a later test sees none.
        System.clearProperty(RelaySender.URL_PROPERTY)
    }

    /** Lets the main looper deliver the diag broadcast replies until the send ends. */
    private fun ReportController.awaitEnd(): ReportSendState {
        // Polls every 20 ms for up to 60 s; if the send is still running then, the test fails with
        // its current state.
        val deadline = System.currentTimeMillis() + 60_000
        while (true) {
            shadowOf(Looper.getMainLooper()).idle()
            val s = state.value.sendState
            if (s is ReportSendState.Sent || s is ReportSendState.Failed) return s
            check(System.currentTimeMillis() < deadline) { "send did not end: $s" }
            Thread.sleep(20)
        }
    }

    @Test
    fun consentSelfTestsAndReportReachTheRelayAndTicketComesBack() {
        RelayServer().use { relay ->
            System.setProperty(RelaySender.URL_PROPERTY, relay.url)
            val controller = ReportController(app)
            controller.setConsent(true)
            assertEquals(ConsentState.YES, PrefsReportStore(app).load().consent)
            controller.sendReport()
            val end = controller.awaitEnd()
            // single() also asserts that exactly one upload reached the relay.
            val ticket = relay.received.single().ticket
            assertEquals(ReportSendState.Sent(ticket), end)
            assertEquals(ticket, controller.state.value.ticketId)
            assertTrue(controller.state.value.tests.isNotEmpty())
            assertTrue(relay.received.single().zip.isNotEmpty())
        }
    }

    @Test
    fun withoutRelaySettingTheStateSaysRelayNotConfigured() {
        val controller = ReportController(app)
        controller.sendReport()
        // With no URL property set, the send must end in Failed with "relay-not-configured".
        assertEquals(ReportSendState.Failed("relay-not-configured"), controller.awaitEnd())
    }

    private fun runWorker(): ListenableWorker.Result {
        // An executor that runs each task at once, plus updaters that return futures already
        // completed with null, lets the worker run without WorkManager.
        val direct = Executor { it.run() }
        val params = WorkerParameters(
            UUID.randomUUID(), Data.EMPTY, emptyList(), WorkerParameters.RuntimeExtras(), 0, 0,
            direct, Dispatchers.Default, WorkManagerTaskExecutor(direct), androidx.work.DefaultWorkerFactory,
            ProgressUpdater { _, _, _ -> SettableFuture.create<Void>().apply { set(null) } },
            ForegroundUpdater { _, _, _ -> SettableFuture.create<Void>().apply { set(null) } },
        )
        var result: ListenableWorker.Result? = null
        // doWork runs on its own thread while this thread idles the main looper, so any
        // main-looper work the worker waits on can run. The thread ending is what marks the result
        // as ready.
        val t = thread { result = runBlocking { AutoReportWorker(app, params).doWork() } }
        while (t.isAlive) { shadowOf(Looper.getMainLooper()).idle(); Thread.sleep(20) }
        return result!!
    }

    @Test
    fun decliningConsentKeepsSendingOffAndTheWorkerRecordsItsPulseWithConsent() {
        RelayServer().use { relay ->
            System.setProperty(RelaySender.URL_PROPERTY, relay.url)
            ReportController(app).setConsent(false)
            assertEquals(ListenableWorker.Result.success(), runWorker())
            // Without consent the worker still succeeds, but the ledger day stays at 0.
            assertEquals(0L, PrefsReportStore(app).load().ledger.day)

            ReportController(app).setConsent(true)
            runWorker()
            // With consent, the worker records today's day in the ledger, yet nothing is uploaded
            // to the relay.
            assertEquals(ReportLedger.dayOf(System.currentTimeMillis()), PrefsReportStore(app).load().ledger.day)
            assertTrue(relay.received.isEmpty())
        }
    }

    @Test
    fun consentWithdrawnWhileAPulseRunsStaysWithdrawn() {
        ReportController(app).setConsent(true)
        // The first function argument withdraws consent and then throws, and the last one throws
        // too, so the run fails partway through.
        val pulse = AutoReportPulse(
            PrefsReportStore(app), System::currentTimeMillis, ReportIdentity.of(ReportCollector.deviceFacts(app)),
            { ReportController(app).setConsent(false); error("collect failed") }, { ByteArray(0) }, { _, _ -> error("no send") },
        )
        assertEquals(PulseAction.FAILED, pulse.run().action)
        // The FAILED run must not restore the YES that was stored when the pulse began.
        assertEquals(ConsentState.NO, PrefsReportStore(app).load().consent)
    }
}
