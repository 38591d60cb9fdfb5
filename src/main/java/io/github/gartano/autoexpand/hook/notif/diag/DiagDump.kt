/*
 * Renders a DiagSnapshot as newline-separated key=value lines in a fixed section order, keeping
 * the total length within maxChars. build tries progressively shorter windows of the most recent
 * decisions and logs. If nothing fits, it falls back to a summary with only the build, runtime and
 * caps sections. As a last resort it cuts that summary at a line boundary. token flattens
 * whitespace so that space-separated fields on one line stay parseable.
 */
package io.github.gartano.autoexpand.hook.notif.diag

/** Compact deterministic line-token dump. */
internal object DiagDump {
    /**
     * Every whitespace run, including newlines, collapses to one underscore before the
     * 300-character cap, so "a  b\tc" becomes "a_b_c".
     */
    fun token(value: String): String = value.replace(Regex("\\s+"),"_").replace('\n','_').take(300)
    private fun bit(value: Boolean): String = if (value) "1" else "0"
    fun build(snapshot: DiagSnapshot, maxChars: Int = DIAG_MAX_CHARS): String {
        // Try ever smaller decision and log windows until the dump fits.
        val decisionChoices = linkedSetOf(snapshot.decisions.size, 30, 10, 0)
        val logChoices = linkedSetOf(snapshot.logs.size, 60, 20, 0)
        for (decisions in decisionChoices) for (logs in logChoices) {
            val candidate = render(snapshot.copy(
                decisions = snapshot.decisions.takeLast(decisions),
                logs = snapshot.logs.takeLast(logs)), decisions < snapshot.decisions.size || logs < snapshot.logs.size)
            if (candidate.length <= maxChars) return candidate
        }
        // Every section header is still written, but the hooks, counters, decisions and log
        // sections are empty.
        val summary = render(snapshot.copy(hooks = emptyList(), counters = emptyList(), decisions = emptyList(), logs = emptyList()), true)
        if (summary.length <= maxChars) return summary
        // Eight characters are reserved, the text is trimmed back to its last complete line, and
        // "end\n" is appended. For example, with maxChars 100 it keeps at most 92 characters,
        // ending at a newline.
        val safeLimit = (maxChars - 8).coerceAtLeast(0)
        var cut = summary.take(safeLimit)
        val lineEnd = cut.lastIndexOf('\n')
        if (lineEnd >= 0) cut = cut.substring(0, lineEnd + 1)
        return if (cut.length + 4 <= maxChars) "${cut}end\n" else "end\n"
    }
    private fun StringBuilder.line(key: String, value: String) { append(key).append('=').append(token(value)).append('\n') }
    private fun StringBuilder.section(name: String) { append("section ").append(name).append('\n') }
    private fun render(snapshot: DiagSnapshot, trimmedMarker: Boolean): String = buildString(8192) {
        // truncated is 1 if this render was trimmed or if the snapshot was already flagged as
        // truncated.
        line("schema",DIAG_SCHEMA); line("generated",snapshot.generatedAtMs.toString()); line("truncated",if(trimmedMarker||snapshot.truncated)"1" else "0")
        section("build")
        val b=snapshot.build; line("app",b.appVersion); line("appCode",b.appCode.toString()); line("android",b.androidRelease); line("sdk",b.sdk.toString()); line("display",b.display); line("systemui",b.systemUiVersion); line("pid",b.pid.toString()); line("startedAt",b.startedAtMs.toString())
        section("runtime")
        val r=snapshot.runtime; line("family",r.family); line("familyVia",r.familyVia); line("engineReady",bit(r.engineReady)); line("runtimeReady",bit(r.runtimeReady)); line("engineInstalled",bit(r.engineInstalled)); line("logEnabled",bit(r.logEnabled)); line("rootEntry",r.rootEntry)
        section("caps")
        // Null resolved and fallback values render as empty tokens; tried names are comma-joined
        // before tokenising.
        snapshot.caps.forEach { c -> append("cap name=").append(token(c.name)).append(" required=").append(bit(c.required)).append(" status=").append(if(c.present)"OK"else"MISSING").append(" resolved=").append(token(c.resolved.orEmpty())).append(" tried=").append(token(c.tried.joinToString(","))).append(" fallback=").append(token(c.fallback.orEmpty())).append('\n') }
        section("hooks")
        // Numeric and boolean fields are appended raw, without passing through token.
        snapshot.hooks.forEach { h -> append("hook name=").append(token(h.name)).append(" phase=").append(token(h.phase)).append(" bound=").append(h.bound).append(" failures=").append(h.failures).append(" first=").append(h.firstAt).append(" last=").append(h.lastAt).append(" exception=").append(token(h.exception.orEmpty())).append('\n') }
        section("counters")
        // Reasons appear as comma-joined reason=count pairs in the map's iteration order.
        snapshot.counters.forEach { c -> append("counter surface=").append(token(c.surface)).append(" property=").append(token(c.property)).append(" applied=").append(c.applied).append(" skipped=").append(c.skipped).append(" failed=").append(c.failed).append(" reasons=").append(token(c.reasons.entries.joinToString(",") { "${it.key}=${it.value}" })).append('\n') }
        section("decisions")
        snapshot.decisions.forEach { d -> append("decision seq=").append(d.seq).append(" at=").append(d.atMs).append(" label=").append(token(d.label)).append(" decision=").append(token(d.decision)).append(" reason=").append(token(d.reason)).append(" pkg=").append(token(d.pkg)).append(" hash=").append(d.hash).append('\n') }
        section("log")
        snapshot.logs.forEach { l -> append("log at=").append(l.atMs).append(" level=").append(l.level).append(" msg=").append(token(l.text)).append('\n') }
        // This is the same terminator that build appends after a line-aligned cut.
        append("end\n")
    }
}
