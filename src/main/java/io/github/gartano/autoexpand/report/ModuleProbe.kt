/*
 * Asks whether the module is active: one short diag round trip to SystemUI. The module counts as
 * active when the dump answers and names a real process (LivenessGate's checks without a ready
 * signal). Each outcome is recorded for the inactive-after-boot hint.
 */
package io.github.gartano.autoexpand.report

import android.content.Context
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

object ModuleProbe {
    private const val PROBE_TIMEOUT_MS = 2_000L

    suspend fun probeModuleActive(context: Context): Boolean = withContext(Dispatchers.IO) {
        val app = context.applicationContext ?: context
        val reply = DiagClient.request(app, timeoutMs = PROBE_TIMEOUT_MS)
        val snapshot = reply.text?.let { DiagParser.parse(it).snapshot }
        val active = LivenessGate.evaluate(snapshot, reply.error, null).live
        ModuleLivenessHint.recordProbe(app, active)
        active
    }
}
