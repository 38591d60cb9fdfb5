/*
 * Probes for root by launching su and scanning what it prints; a failure to launch or read gives
 * false.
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
                val out = process.inputStream.bufferedReader().readText()
                @Suppress("ResultOfMethodCallIgnored")
                process.waitFor(3, TimeUnit.SECONDS)
                process.destroy()
                out.contains("uid=0")
            }
    } catch (_: Throwable) {
        false
    }
