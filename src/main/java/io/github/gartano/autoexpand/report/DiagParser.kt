/*
 * Parses the line-based diagnostic dump into a DiagSnapshot, or returns an error code when the
 * text is blank, has no supported schema line, or stops before an end line. Lines are trimmed and
 * empty ones dropped. A "section NAME" line routes the lines after it to a matching parser, and
 * lines before any section hold the generated and truncated headers. Key=value sections fill maps
 * that are then read into BuildFields and RuntimeFields with defaults. Row sections go through
 * per-kind parsers built on tokens.
 */
package io.github.gartano.autoexpand.report

import io.github.gartano.autoexpand.hook.notif.diag.BuildFields
import io.github.gartano.autoexpand.hook.notif.diag.CapsRow
import io.github.gartano.autoexpand.hook.notif.diag.CounterRow
import io.github.gartano.autoexpand.hook.notif.diag.DIAG_SCHEMA
import io.github.gartano.autoexpand.hook.notif.diag.DIAG_SCHEMA_V1
import io.github.gartano.autoexpand.hook.notif.diag.DecisionRow
import io.github.gartano.autoexpand.hook.notif.diag.DiagLogRow
import io.github.gartano.autoexpand.hook.notif.diag.DiagSnapshot
import io.github.gartano.autoexpand.hook.notif.diag.HookStatRow
import io.github.gartano.autoexpand.hook.notif.diag.RuntimeFields

object DiagParser {
    fun parse(text: String): DiagParseResult {
        if (text.isBlank()) return DiagParseResult(null, "empty")
        val lines = text.lineSequence()
            .map { it.trim() }
            .filter { it.isNotEmpty() }
            .toList()
        // The schema line may appear anywhere in the dump, even inside a section, and the first
        // one found is used.
        val schema = lines.firstOrNull { it.startsWith("schema=") }?.removePrefix("schema=")
            ?: return DiagParseResult(null, "missing-schema")
        // Both the current and the older schema are accepted.
        if (schema != DIAG_SCHEMA && schema != DIAG_SCHEMA_V1) {
            // For example, "schema=ae-diag/3" is rejected with the error
            // "schema-mismatch:ae-diag/3".
            return DiagParseResult(null, "schema-mismatch:$schema")
        }

        // An empty name stands for the header area before the first section line.
        var section = ""
        val build = mutableMapOf<String, String>()
        val runtime = mutableMapOf<String, String>()
        val caps = mutableListOf<CapsRow>()
        val hooks = mutableListOf<HookStatRow>()
        val counters = mutableListOf<CounterRow>()
        val decisions = mutableListOf<DecisionRow>()
        val log = mutableListOf<DiagLogRow>()
        var generatedAt = 0L
        var truncated = false
        var sawEnd = false

        for (line in lines) {
            when {
                // Lines after "end" are never read.
                line == "end" -> { sawEnd = true; break }
                // The section line itself is not passed to a parser. Under an unknown section
                // name, lines match no branch below and are ignored.
                line.startsWith("section ") -> {
                    section = line.removePrefix("section ").trim()
                    continue
                }
            }
            when (section) {
                "" -> when {
                    line.startsWith("generated=") -> generatedAt = parseLong(line)
                    // Only an exact "1" counts as truncated, so "true" or "yes" reads as false.
                    line.startsWith("truncated=") -> truncated = line.substringAfter('=') == "1"
                }
                "build" -> putKeyValue(build, line)
                "runtime" -> putKeyValue(runtime, line)
                "caps" -> parseCaps(line)?.let(caps::add)
                "hooks" -> parseHook(line)?.let(hooks::add)
                "counters" -> parseCounter(line)?.let(counters::add)
                "decisions" -> parseDecision(line)?.let(decisions::add)
                "log" -> parseLog(line)?.let(log::add)
            }
        }
        // A dump with no end line is rejected as a whole, even if every section before the cut
        // parsed.
        if (!sawEnd) return DiagParseResult(null, "truncated-without-end")
        // Missing or non-numeric numbers become 0, and missing strings become empty.
        val buildFields = BuildFields(
            appVersion = build["app"].orEmpty(),
            appCode = build["appCode"]?.toIntOrNull() ?: 0,
            androidRelease = build["android"].orEmpty(),
            sdk = build["sdk"]?.toIntOrNull() ?: 0,
            display = build["display"].orEmpty(),
            systemUiVersion = build["systemui"].orEmpty(),
            pid = build["pid"]?.toIntOrNull() ?: 0,
            startedAtMs = build["startedAt"]?.toLongOrNull() ?: 0L,
        )
        val runtimeFields = RuntimeFields(
            family = runtime["family"].orEmpty(),
            familyVia = runtime["familyVia"].orEmpty(),
            engineReady = runtime["engineReady"] == "1",
            runtimeReady = runtime["runtimeReady"] == "1",
            engineInstalled = runtime["engineInstalled"] == "1",
            logEnabled = runtime["logEnabled"] == "1",
            rootEntry = runtime["rootEntry"].orEmpty(),
        )
        // Only decisions are reordered, ascending by seq, with ties kept in dump order; all other
        // rows stay in dump order.
        return DiagParseResult(
            DiagSnapshot(
                buildFields,
                runtimeFields,
                caps,
                hooks,
                counters,
                decisions.sortedBy { it.seq },
                generatedAt,
                truncated,
                log,
            ),
            null,
        )
    }

    /**
     * Splits at the first '=', so "a=b=c" stores a -> "b=c". A line with no '=' or one starting
     * with '=' is skipped, and a repeated key keeps its last value.
     */
    private fun putKeyValue(target: MutableMap<String, String>, line: String) {
        val split = line.indexOf('=').takeIf { it > 0 } ?: return
        target[line.substring(0, split)] = line.substring(split + 1)
    }

    private fun parseCaps(line: String): CapsRow? {
        // A line without the expected prefix returns null and is dropped.
        if (!line.startsWith("cap ")) return null
        val values = tokens(line.removePrefix("cap "))
        // name is required. status must be exactly "OK" to count as ok. Empty resolved and
        // fallback values become null, and "tried=a,,b" gives [a, b].
        return CapsRow(
            name = values["name"] ?: return null,
            required = values["required"] == "1",
            present = values["status"] == "OK",
            resolved = values["resolved"]?.takeIf { it.isNotEmpty() },
            tried = values["tried"]?.split(',')?.filter { it.isNotEmpty() }.orEmpty(),
            fallback = values["fallback"]?.takeIf { it.isNotEmpty() },
        )
    }

    private fun parseHook(line: String): HookStatRow? {
        if (!line.startsWith("hook ")) return null
        val values = tokens(line.removePrefix("hook "))
        return HookStatRow(
            name = values["name"] ?: return null,
            phase = values["phase"].orEmpty(),
            bound = values["bound"]?.toIntOrNull() ?: 0,
            failures = values["failures"]?.toIntOrNull() ?: 0,
            firstAt = values["first"]?.toLongOrNull() ?: 0L,
            lastAt = values["last"]?.toLongOrNull() ?: 0L,
            exception = values["exception"]?.takeIf { it.isNotEmpty() },
        )
    }

    private fun parseCounter(line: String): CounterRow? {
        if (!line.startsWith("counter ")) return null
        val values = tokens(line.removePrefix("counter "))
        val reasons = mutableMapOf<String, Int>()
        // Each comma item is split at its first '='. For "reasons=x=2,y=bad,=3", only x=2 is kept,
        // because "bad" is not an int and "=3" has no key.
        values["reasons"]?.split(',')?.forEach { item ->
            val split = item.indexOf('=')
            if (split <= 0) return@forEach
            item.substring(split + 1).toIntOrNull()?.let { count ->
                reasons[item.substring(0, split)] = count
            }
        }
        // A counter needs both surface and property; if either is missing, the row is dropped.
        return CounterRow(
            surface = values["surface"] ?: return null,
            property = values["property"] ?: return null,
            applied = values["applied"]?.toIntOrNull() ?: 0,
            skipped = values["skipped"]?.toIntOrNull() ?: 0,
            failed = values["failed"]?.toIntOrNull() ?: 0,
            reasons = reasons,
        )
    }

    private fun parseDecision(line: String): DecisionRow? {
        if (!line.startsWith("decision ")) return null
        val values = tokens(line.removePrefix("decision "))
        // A decision without a numeric seq is dropped, since seq is the sort key.
        return DecisionRow(
            seq = values["seq"]?.toLongOrNull() ?: return null,
            atMs = values["at"]?.toLongOrNull() ?: 0L,
            label = values["label"].orEmpty(),
            decision = values["decision"].orEmpty(),
            reason = values["reason"].orEmpty(),
            pkg = values["pkg"].orEmpty(),
            hash = values["hash"].orEmpty(),
        )
    }

    private fun parseLog(line: String): DiagLogRow? {
        if (!line.startsWith("log ")) return null
        val values = tokens(line.removePrefix("log "))
        // The level is the first character of its value, or '?' if that value is missing or empty.
        // Because tokens splits on spaces, "msg=hello world" yields only "hello".
        return DiagLogRow(
            atMs = values["at"]?.toLongOrNull() ?: 0L,
            level = values["level"]?.firstOrNull() ?: '?',
            text = values["msg"].orEmpty(),
        )
    }

    /**
     * Reads the text after the first '=', and gives 0 if that text is not a valid long.
     */
    private fun parseLong(line: String): Long = line.substringAfter('=').toLongOrNull() ?: 0L

    /**
     * Splits on single spaces, so a run of spaces gives empty tokens, which are skipped. Tokens
     * with no '=' or a leading '=' are also skipped, and a repeated key keeps its last value.
     */
    private fun tokens(text: String): Map<String, String> {
        val out = HashMap<String, String>()
        text.split(' ').forEach { token ->
            val split = token.indexOf('=').takeIf { it > 0 } ?: return@forEach
            out[token.substring(0, split)] = token.substring(split + 1)
        }
        return out
    }
}
