/*
 * Runs one command through `su -c` with a time limit and returns what it printed. A missing su,
 * a denied request, a non-zero exit or the time running out all give ok=false; output holds
 * whatever stdout produced before that.
 */
package io.github.gartano.autoexpand

import java.util.concurrent.TimeUnit
import kotlin.concurrent.thread

object RootShell {
    data class Result(val ok: Boolean, val output: String, val exitCode: Int)

    fun exec(command: String, timeoutSeconds: Long): Result {
        val process = try {
            ProcessBuilder("su", "-c", command).redirectErrorStream(false).start()
        } catch (t: Throwable) {
            return Result(false, "", -1)
        }
        val out = StringBuilder()
        // stdout is drained on its own thread, so a chatty command cannot block on a full pipe.
        val reader = thread(isDaemon = true) {
            runCatching { process.inputStream.bufferedReader().forEachLine { synchronized(out) { out.append(it).append('\n') } } }
        }
        val finished = process.waitFor(timeoutSeconds, TimeUnit.SECONDS)
        if (!finished) process.destroyForcibly()
        reader.join(1_000)
        val text = synchronized(out) { out.toString() }
        return if (finished) Result(process.exitValue() == 0, text, process.exitValue()) else Result(false, text, -1)
    }
}
