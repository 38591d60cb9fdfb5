/*
 * Holds this process's pid and start time, used in the dump's build fields and in the ready
 * broadcast.
 */
package io.github.gartano.autoexpand.hook.notif.diag

import android.os.SystemClock

/**
 * This process's pid and the wall-clock instant it started, computed once (best effort) from
 * `elapsedRealtime() - Process.getStartElapsedRealtime()`.
 */
object DiagProcess {
    /** This process's own pid. */
    val pid: Int = android.os.Process.myPid()

    /** Wall-clock instant this process started, or 0 when it cannot be determined. */
    val startedAtMs: Long by lazy {
        try {
            // The first subtraction gives uptime, and subtracting that from the current time gives
            // the start. For example, now 1000000 with uptime 60000 gives 940000.
            System.currentTimeMillis() - (SystemClock.elapsedRealtime() - android.os.Process.getStartElapsedRealtime())
        } catch (t: Throwable) { 0L }
    }
}
