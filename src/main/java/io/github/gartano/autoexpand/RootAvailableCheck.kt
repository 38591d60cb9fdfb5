/*
 * Probes for root by launching su and scanning what it prints; a failure to launch or read, or an su
 * still running after 3 seconds, gives false.
 */
package io.github.gartano.autoexpand

import java.util.concurrent.TimeUnit

import kotlinx.coroutines.CoroutineScope

// Runs `su -c id` and reports whether the command ran as uid 0.
suspend fun CoroutineScope.checkRootAvailable(): Boolean =
    try {
        Runtime.getRuntime()
            .exec(arrayOf("su", "-c", "id"))
            .let { process ->
                // su gets 3 seconds to exit before its output is read, so an unanswered prompt or
                // an output that stays open can't block the read.
                val out = if (process.waitFor(3, TimeUnit.SECONDS)) process.inputStream.bufferedReader().readText() else ""
                process.destroy()
                out.contains("uid=0")
            }
    } catch (_: Throwable) {
        false
    }
