/*
 * Builds an AutoReportPulse wired to the application context: a prefs-backed store, the system
 * clock, an identity from the collector's device facts, and lambdas that collect, zip and send.
 * Sending stages the zipped bytes as a file under the cache's reports directory, hands that file
 * to RelaySender, and deletes it in a finally block, so success and failure both clean up.
 */
package io.github.gartano.autoexpand.report

import android.content.Context
import android.net.Network
import android.util.Log
import java.io.File

/** App-scope assembly of the pulse: disk store, wall clock, device identity and the reused
 *  collector, zip and relay upload. */
object AutoReportFactory {
    /** Writes the zipped bytes to a cache file, uploads it through the relay and always tries to
     *  delete the file afterwards; a failed upload comes back as a FAILED [RelaySend]. */
    private fun sendBytes(context: Context, bytes: ByteArray, caption: String, network: Network?): RelaySend {
        // An unconfigured relay returns before any directory or file is created, so nothing is
        // written to the cache.
        if (!RelaySender.configured()) {
            return RelaySend(RelayOutcome.NOT_CONFIGURED, reason = "relay-not-configured")
        }
        val dir = File(context.cacheDir, "reports")
        dir.mkdirs()
        val file = File(dir, "ae-auto-${System.currentTimeMillis()}.zip")
        return try {
            file.writeBytes(bytes)
            Log.d("AutoExpand", "auto report send caption=$caption network=${network != null}")
            val result = RelaySender.send(file, caption, network)
            Log.d("AutoExpand", "auto report send outcome=${result.outcome} ticket=${result.ticket}")
            result
        } catch (err: Throwable) {
            ReportCollector.noteRecoverable("worker.send", err)
            RelaySend(RelayOutcome.FAILED, reason = err.javaClass.simpleName)
        } finally {
            // A file that cannot be deleted is only noted as recoverable and is not retried.
            if (file.exists() && !file.delete()) {
                ReportCollector.noteRecoverable("worker.delete", IllegalStateException("kept ${file.name}"))
            }
        }
    }

    /**
     * Every lambda captures the application context rather than the context passed in.
     */
    fun create(context: Context, network: Network? = null): AutoReportPulse {
        val app = context.applicationContext
        return AutoReportPulse(
            PrefsReportStore(app),
            { System.currentTimeMillis() },
            ReportIdentity.of(ReportCollector.deviceFacts(app)),
            {
                // Features are read once and passed both into collect and alongside the report, so
                // diagnosis sees the same features the report was built from.
                val features = ReportCollector.features(app)
                PulseCollected(ReportCollector.collect(app, features), features)
            },
            { ReportZip.bytes(it) },
            { bytes, caption -> sendBytes(app, bytes, caption, network) },
        )
    }
}
