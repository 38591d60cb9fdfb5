/*
 * Assembles one DiagSnapshot from every diagnostic source in the process: capabilities and
 * readiness from the adapter, runtime flags, SafeHooks hook statistics, DiagRecorder counters and
 * decisions, DiagLog rows, and build and version fields. DiagProbe calls capture once per dump
 * request. When the adapter is null, or gives no capabilities, Capabilities.peek is used instead,
 * and the adapter's readiness flags read false.
 */
package io.github.gartano.autoexpand.hook.notif.diag

import android.content.Context
import android.os.Build
import android.util.Log
import io.github.gartano.autoexpand.hook.SafeHooks
import io.github.gartano.autoexpand.hook.notif.EngineGate
import io.github.gartano.autoexpand.hook.notif.NotifLog
import io.github.gartano.autoexpand.hook.notif.systemui.Capabilities
import io.github.gartano.autoexpand.hook.notif.systemui.SystemUiAdapter

object DiagState {
    /**
     * The SystemUI adapter in use, or null until one is set. @Volatile because it may be
     * written and read from different threads.
     */
    @Volatile var adapter: SystemUiAdapter? = null

    /** Build + runtime + capability rows - adapter-sourced when present, else the Capabilities fallback. */
    fun capture(context: Context): DiagSnapshot {
        // Prefer the adapter's own diag read, fall back to peek().
        val capabilities = adapter?.capabilitiesForDiag() ?: Capabilities.peek()
        // Missing capabilities fall back to the placeholders "unknown", "none" and "MISSING". The
        // adapter flags compare with true, so a null adapter yields false rather than null.
        val runtime = RuntimeFields(
            capabilities?.family ?: "unknown",
            capabilities?.familyVia ?: "none",
            EngineGate.ready,
            adapter?.runtimeReadyForDiag() == true,
            adapter?.engineInstalledForDiag() == true,
            NotifLog.enabled,
            capabilities?.rootEntry?.state?.name ?: "MISSING"
        )
        val bound = SafeHooks.boundSnapshot()
        // Each stat is joined with the bound map by name, and a missing entry gives 0. An empty
        // exception string becomes null. For example, phase "bound" with count 3 gives 0 in the
        // fourth field, while any other phase with count 3 gives 3.
        val hooks = SafeHooks.statSnapshot().map { stat ->
            // Hooks in the "bound" phase report no failure count.
            HookStatRow(
                stat.name,
                stat.phase,
                bound[stat.name] ?: 0,
                if (stat.phase == "bound") 0 else stat.count,
                stat.firstAt,
                stat.lastAt,
                stat.exception.takeIf { it.isNotEmpty() }
            )
        }
        // truncated is left at its default false here.
        return DiagSnapshot(
            build = build(context),
            runtime = runtime,
            caps = capabilities?.diagCapabilities() ?: emptyList(),
            hooks = hooks,
            counters = DiagRecorder.countersSnapshot(),
            decisions = DiagRecorder.decisionSnapshot(),
            generatedAtMs = System.currentTimeMillis(),
            logs = DiagLog.snapshot()
        )
    }

    private fun build(context: Context): BuildFields {
        val systemuiVersion = try {
            // A null versionName becomes an empty string. A lookup that throws, such as when the
            // package is not found, gives "unknown" instead.
            context.packageManager.getPackageInfo("com.android.systemui", 0).versionName ?: ""
        } catch (t: Throwable) {
            // The failure is logged only when notification logging is enabled, and only the
            // exception's class name is logged.
            if (NotifLog.enabled) Log.d(
                NotifLog.TAG,
                "diag systemui version unavailable: ${t.javaClass.simpleName}"
            )
            "unknown"
        }
        // The module version fields are fixed values here, while the pid and start time come from
        // DiagProcess.
        return BuildFields(
            "4.1.1",
            41100,
            Build.VERSION.RELEASE ?: "",
            Build.VERSION.SDK_INT,
            Build.DISPLAY ?: "",
            systemuiVersion,
            DiagProcess.pid,
            DiagProcess.startedAtMs
        )
    }
}
