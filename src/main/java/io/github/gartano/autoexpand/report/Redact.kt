/*
 * Rewrites free text by passing it through a fixed chain of regex replacements, then offers a
 * separate size cap.
 */
package io.github.gartano.autoexpand.report

import io.github.gartano.autoexpand.hook.notif.diag.DiagKey

/**
 * Scrub for auto-report text.
 *
 * Keys of the form `<id>|<key>` are handed to [DiagKey]; bot tokens, emails,
 * phone and serial-length numbers are replaced by placeholders, and values of
 * personal fields are swept to `[redacted]`.
 */
object Redact {
    // `<id>|<key>` tokens, not preceded by a word character, pipe or dash.
    private val key = Regex("(?<![\\w|-])-?\\d+\\|[^\\s]+")

    private val botToken = Regex("\\b\\d{8,10}:[A-Za-z0-9_-]{35}\\b")
    private val email = Regex("\\b[A-Za-z0-9._%+-]+@[A-Za-z0-9.-]+\\.[A-Za-z]{2,}\\b")
    private val phoneIntl = Regex("\\+\\d{1,3}[\\s-]?\\d{2,4}[\\s-]?\\d{3,4}[\\s-]?\\d{3,4}")
    private val phoneLocal = Regex("\\b0\\d{2}[\\s-]?\\d{3}[\\s-]?\\d{4}\\b")
    // 0-prefixed digit runs without separators.
    private val phoneLong = Regex("\\b0\\d{9,10}\\b")
    // 14 to 17 digit runs, treated as serial numbers.
    private val serial = Regex("\\b\\d{14,17}\\b")
    // Values of fields that carry personal content.
    private val field = Regex("(?i)\\b(ssid|wifi|account|email|serial|imei|chat_id|sender|contact|title|text|body|message)\\s*[=:]\\s*[^\\s,;]+")

    fun apply(text: String): String {
        if (text.isEmpty()) return text
        // Keys are handed to DiagKey first, before the digit rules below could turn their numeric
        // id into a placeholder.
        var out = key.replace(text) { DiagKey.redact(it.value) }
        out = botToken.replace(out, "[token]")
        out = email.replace(out, "[email]")
        // The international pattern runs before the local ones, so a "+" number is replaced whole
        // rather than in pieces.
        out = phoneIntl.replace(out, "[phone]")
        out = phoneLocal.replace(out, "[phone]")
        out = phoneLong.replace(out, "[phone]")
        out = serial.replace(out, "[serial]")
        out = field.replace(out) { m ->
            // Values already replaced by an earlier rule stay as they are.
            val value = m.value.substringAfter('=').substringAfter(':').trim()
            if (value.startsWith("[")) m.value else "${m.groupValues[1]}=[redacted]"
        }
        return out
    }

    /** Caps the text at [maxLines] lines and [maxChars] characters. */
    fun bounded(text: String, maxLines: Int = 400, maxChars: Int = 200_000): String {
        // The line cap is applied first and the character cap second, so the cut can fall in the
        // middle of a line.
        val kept = text.lineSequence().take(maxLines).joinToString("\n")
        return if (kept.length <= maxChars) kept else kept.take(maxChars)
    }
}
