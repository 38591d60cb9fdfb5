/*
 * Reads the module's logcat output through a root shell, turns each line into a LogLine, and cuts
 * time windows out of the result. Call capture first, then pass its lines to slice for each test's
 * window.
 */
package io.github.gartano.autoexpand.selftest

import io.github.gartano.autoexpand.RootShell

object ModuleLog {
    // logcat "-v epoch" line: seconds[.fraction] pid tid level tag: message
    private val line = Regex("""^\s*(\d+(?:\.\d+)?)\s+\d+\s+\d+\s+[VDIWEF]\s+(\S+)\s*:\s?(.*)$""")

    /**
     * maxLines is clamped to 1..2000 for the logcat request only, so a value of 5000 asks logcat
     * for 2000 lines.
     */
    fun capture(maxLines: Int = 500, timeoutSeconds: Long = 12): LogcatCapture {
        // -d dumps the buffer and exits, and -s keeps only the three listed tags.
        val command = "logcat -d -t ${maxLines.coerceIn(1, 2000)} -v epoch -s AENotif:D AENotifProbe:D AETest:D"
        val result = RootShell.exec(command, timeoutSeconds)
        val parsed = parse(result.output)
        // A failed shell call still counts as success if any line parsed; with nothing parsed, the
        // shell result picks the reason.
        return when {
            !result.ok && parsed.isEmpty() -> LogcatCapture(false, "root-unavailable", emptyList())
            parsed.isEmpty() -> LogcatCapture(false, "empty-after-parse", emptyList())
            else -> LogcatCapture(true, "", parsed.takeLast(maxLines))
        }
    }

    fun parse(text: String): List<LogLine> = buildList {
        text.lines().forEach { raw ->
            val match = line.find(raw) ?: return@forEach
            val epochSeconds = match.groupValues[1].toDoubleOrNull() ?: return@forEach
            add(
                LogLine(
                    epochMs = (epochSeconds * 1000).toLong(),
                    tag = match.groupValues[2],
                    text = match.groupValues[3],
                ),
            )
        }
    }

    /**
     * Both window ends are inclusive, and the last maxLines matches are kept. The slice is marked
     * available even when no line falls in the window.
     */
    fun slice(lines: List<LogLine>, fromMs: Long, toMs: Long, maxLines: Int = 80): LogSlice =
        LogSlice(true, lines = lines.filter { it.epochMs in fromMs..toMs }.takeLast(maxLines))

    fun unavailable(reason: String): LogSlice = LogSlice(false, reason)
}
