/*
 * Builds a diagnostic report as an in-memory zip of seven text entries from a ReportInput, and can
 * save it to the app cache. completeness gives each section a status of OK, FAILED or OPTIONAL.
 * That one list feeds both the manifest and the zip, so write computes it once and reuses it. Each
 * entry has its own text builder whose content goes through Redact, and single-line values also go
 * through token. Log entries are capped by Redact.bounded.
 */
package io.github.gartano.autoexpand.report

import android.content.Context
import io.github.gartano.autoexpand.hook.notif.diag.DiagDump
import io.github.gartano.autoexpand.hook.notif.diag.DiagLogRow
import io.github.gartano.autoexpand.selftest.LogLine
import java.io.ByteArrayOutputStream
import java.io.File
import java.util.zip.ZipEntry
import java.util.zip.ZipOutputStream

object ReportZip {
    const val SCHEMA = "ae-report/1"
    private const val MANIFEST = "manifest.txt"

    /**
     * Computes completeness again on each call, while write passes one shared list to the private
     * overload.
     */
    fun bytes(input: ReportInput): ByteArray =
        bytes(input, completeness(input))

    /**
     * The order here sets the order of the manifest's completeness lines. The manifest and device
     * sections are always OK, and diagnosis is OK with a reason that depends on whether any
     * diagnoses exist. For logcat, with no logcat lines but 5 ring rows and a null logcatError,
     * the result is OPTIONAL with "root logcat not available". With neither, it is FAILED.
     */
    fun completeness(input: ReportInput): List<ReportSection> = listOf(
        ReportSection(MANIFEST, "OK"),
        ReportSection("device", "OK"),
        section("dump", input.dump.isNotBlank(), input.dumpError ?: "dump empty"),
        section("selftest", input.tests.isNotEmpty(), input.selftestError ?: "no test results"),
        ReportSection("diagnosis", "OK", if (input.diagnosis.isEmpty()) "no problem detected" else "no reason"),
        section("module-log", input.ring.isNotEmpty() || input.moduleLog.isNotEmpty(), input.logcatError ?: "no module log lines"),
        if (input.logcat.isNotEmpty()) ReportSection("logcat", "OK")
        else if (input.ring.isNotEmpty()) ReportSection("logcat", "OPTIONAL", input.logcatError ?: "root logcat not available")
        else section("logcat", false, input.logcatError ?: "no module-tag lines"),
    )

    /**
     * PENDING and RUNNING results fall into none of the three counts, so pass+fail+skip can be
     * below tests.size.
     */
    fun manifest(input: ReportInput, sections: List<ReportSection>): String {
        val pass = input.tests.count { it.status == SelfTestStatus.PASS }
        val fail = input.tests.count { it.status == SelfTestStatus.FAIL }
        val skip = input.tests.count { it.status == SelfTestStatus.SKIPPED }
        // Only HIGH and MEDIUM diagnoses count as triggers.
        val triggers = input.diagnosis.filter { it.severity != Severity.INFO }
        return buildString {
            appendLine("schema=$SCHEMA")
            appendLine("generated=${input.generatedAt}")
            appendLine("app=${input.device.appVersion} (${input.device.appCode})")
            appendLine("device=${input.device.manufacturer} ${input.device.model}")
            appendLine("android=${input.device.androidRelease} sdk=${input.device.sdk}")
            appendLine("display=${token(input.device.display)}")
            appendLine("systemui=${token(input.device.systemUiVersion)}")
            appendLine("family=${token(input.family)}")
            // The verdict line appears only when a verdict is present.
            input.verdict?.let { v ->
                appendLine(
                    "verdict=live=${if (v.live) 1 else 0}" +
                        " family=${token(v.family)}" +
                        " caps=ok=${v.capsOk}/${v.capsTotal} missingRequired=${v.capsMissingRequired}" +
                        " hooks=bound=${v.hooksBound} failed=${v.hooksFailed}" +
                        " counters=applied=${v.applied} skipped=${v.skipped} failed=${v.failed}" +
                        " pid=${v.pid} startedAt=${v.startedAtMs}",
                )
            }
            appendLine("triggers=${triggers.size}")
            appendLine("diagnosis=${token(Diagnoser.summary(input.diagnosis))}")
            appendLine("selftest=PASS=$pass FAIL=$fail SKIPPED=$skip")
            // A note is written only if it is non-blank, and it is redacted before being
            // tokenized.
            if (input.note.isNotBlank()) appendLine("note=${token(Redact.apply(input.note))}")
            appendLine("completeness:")
            sections.forEach {
                append("  section=").append(it.name)
                    .append(" status=").append(it.status)
                // A section with a blank reason prints only its name and status.
                if (it.reason.isNotBlank()) append(" reason=").append(token(it.reason))
                appendLine()
            }
            append("redaction=keys->package#hash; email/phone/serial/ssid/account/text removed")
            appendLine()
        }
    }

    fun write(context: Context, input: ReportInput): ReportFile {
        val sections = completeness(input)
        val bytes = bytes(input, sections)
        // mkdirs' result is ignored, so an existing directory is reused.
        val dir = File(context.cacheDir, "reports").apply { mkdirs() }
        // Two reports with the same generatedAt land in the same file, and the later write
        // replaces it.
        val file = File(dir, "ae-report-${input.generatedAt}.zip")
        file.writeBytes(bytes)
        // The returned manifest is rebuilt from the same sections that went into the zip.
        return ReportFile(file, bytes.size, manifest(input, sections))
    }

    private fun bytes(input: ReportInput, sections: List<ReportSection>): ByteArray {
        // linkedMapOf keeps insertion order, so the manifest is the first zip entry. module-log
        // prefers ring rows over moduleLog lines.
        val entries = linkedMapOf(
            MANIFEST to manifest(input, sections),
            "device.txt" to deviceText(input),
            "dump.txt" to dumpText(input),
            "selftest.txt" to selfTestText(input),
            "diagnosis.txt" to diagnosisText(input),
            "module-log.txt" to if (input.ring.isNotEmpty()) ringText(input.ring) else logText(input.moduleLog, "module-log"),
            "logcat.txt" to logText(input.logcat, "logcat"),
        )
        // 64 KiB is only the starting capacity. use closes the zip, which finishes the archive
        // before toByteArray reads the buffer.
        return ByteArrayOutputStream(64 * 1024).also { buffer ->
            ZipOutputStream(buffer).use { zip ->
                entries.forEach { (name, text) ->
                    zip.putNextEntry(ZipEntry(name))
                    // Kotlin's toByteArray encodes as UTF-8 by default.
                    zip.write(text.toByteArray())
                    zip.closeEntry()
                }
            }
        }.toByteArray()
    }

    /**
     * The whole block is redacted as one string and not tokenized, unlike the same fields in the
     * manifest.
     */
    private fun deviceText(input: ReportInput): String = Redact.apply(
        buildString {
            appendLine("manufacturer=${input.device.manufacturer}")
            appendLine("model=${input.device.model}")
            appendLine("android=${input.device.androidRelease}")
            appendLine("sdk=${input.device.sdk}")
            appendLine("display=${input.device.display}")
            appendLine("systemui=${input.device.systemUiVersion}")
            appendLine("app=${input.device.appVersion} (${input.device.appCode})")
            appendLine("family=${input.family}")
        },
    )

    /**
     * Text that is blank after redaction is also reported as unavailable.
     */
    private fun dumpText(input: ReportInput): String =
        Redact.apply(input.dump).ifBlank { "unavailable reason=${input.dumpError ?: "empty"}\n" }

    private fun selfTestText(input: ReportInput): String = buildString {
        if (input.tests.isEmpty()) {
            appendLine("unavailable reason=${input.selftestError ?: "no test results"}")
            return@buildString
        }
        input.tests.forEach {
            appendLine("${it.id.wire} ${it.status.name} reason=${token(Redact.apply(it.reason))}")
            // At most the first three evidence lines per test are kept.
            it.evidence.take(3).forEach { line -> appendLine("  evidence=${token(Redact.apply(line))}") }
        }
    }

    private fun diagnosisText(input: ReportInput): String = buildString {
        if (input.diagnosis.isEmpty()) {
            appendLine("no problem detected")
            return@buildString
        }
        input.diagnosis.forEachIndexed { i, d ->
            appendLine("${i + 1}. [${d.severity}] ${token(Redact.apply(d.title))}")
            appendLine("   code=${token(d.code)}")
            appendLine("   cause=${token(Redact.apply(d.cause))}")
            appendLine("   evidence=${token(Redact.apply(d.evidence))}")
        }
    }

    private fun logText(lines: List<LogLine>, label: String): String {
        // An empty list gives a reason built from the label, for example "logcat-empty".
        if (lines.isEmpty()) return "unavailable reason=$label-empty\n"
        return buildString {
            lines.forEach { appendLine("${it.epochMs} ${it.tag}: ${Redact.apply(it.text)}") }
        }.let(Redact::bounded)
    }

    /**
     * There is no empty-list branch, because bytes calls this only when ring is non-empty.
     */
    private fun ringText(rows: List<DiagLogRow>): String = buildString {
        rows.forEach { appendLine("${it.atMs} ${it.level}: ${Redact.apply(it.text)}") }
    }.let(Redact::bounded)

    /**
     * A failing section carries the reason, and an OK one is built without it.
     */
    private fun section(name: String, ok: Boolean, reason: String): ReportSection =
        if (ok) ReportSection(name, "OK") else ReportSection(name, "FAILED", reason)

    /**
     * The value is redacted first, then passed to DiagDump.token.
     */
    private fun token(value: String): String = DiagDump.token(Redact.apply(value))
}
