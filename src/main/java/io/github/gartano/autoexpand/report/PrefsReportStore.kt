/*
 * Keeps the auto-report state in SharedPreferences: load() rebuilds a ReportPersisted from the
 * stored keys, and save() writes one back through a single editor. Decoding is lenient. Missing
 * keys fall back to defaults, malformed lines are dropped, and each collection is cut to its
 * newest entries (200 sent, 50 counts, 50 pending, 8 identities).
 */
package io.github.gartano.autoexpand.report

import android.content.Context
import android.content.SharedPreferences

/**
 * Shared-prefs implementation of [ReportStateStore].
 *
 * All state lives in a single private prefs file, `ae_report`. Lists are stored
 * newline-separated; count and pending entries use `<key>\t<number>` lines.
 */
class PrefsReportStore(context: Context) : ReportStateStore {
    private companion object {
        const val PREFS = "ae_report"
        const val KEY_CONSENT = "consent"
        const val KEY_SENT = "sent"
        const val KEY_COUNTS = "counts"
        const val KEY_PENDING = "pending"
        const val KEY_DAY = "day"
        const val KEY_SENDS = "sends_today"
        const val KEY_OVERFLOW = "overflow"
        const val KEY_LAST = "last_report_at"
        const val KEY_TICKET = "last_ticket"
        const val KEY_HOOK_PID = "hook_pid"
        const val KEY_HOOK_STARTED = "hook_started_at"
        const val KEY_LEGACY_FIRST_DONE = "first_pulse_done"
        const val KEY_FIRST_IDENTITIES = "first_pulse_identities"
    }

    /**
     * The application context is used, so the store does not hold on to the context passed in.
     */
    private val prefs = context.applicationContext.getSharedPreferences(PREFS, Context.MODE_PRIVATE)

    override fun load(): ReportPersisted {
        // Any stored value other than "yes" or "no" reads as UNANSWERED. save() removes the key
        // for UNANSWERED, so that state round-trips as an absent key.
        val consent = when (prefs.getString(KEY_CONSENT, null)) {
            "yes" -> ConsentState.YES
            "no" -> ConsentState.NO
            else -> ConsentState.UNANSWERED
        }
        val ledger = ReportLedgerState(
            sent = decodeList(prefs.getString(KEY_SENT, ""), max = ReportLedger.MAX_SENT),
            counts = decodeCounts(prefs.getString(KEY_COUNTS, "") ?: ""),
            pending = decodePending(prefs.getString(KEY_PENDING, "") ?: ""),
            day = prefs.getLong(KEY_DAY, 0L),
            sendsToday = prefs.getInt(KEY_SENDS, 0).coerceAtLeast(0),
            overflow = prefs.getInt(KEY_OVERFLOW, 0).coerceAtLeast(0)
        )
        // A zero or missing timestamp becomes null. save() mirrors this by removing the key when
        // lastReportAt is null.
        val lastReport = prefs.getLong(KEY_LAST, 0L).takeIf { it > 0L }
        val lastTicket = prefs.getString(KEY_TICKET, "").orEmpty()
        val hookSignal = hookSignal()
        val firstPulseIdentities = decodeList(prefs.getString(KEY_FIRST_IDENTITIES, ""), max = ReportLedger.MAX_FIRST_IDENTITIES)
        return ReportPersisted(
            consent = consent,
            ledger = ledger,
            lastReportAt = lastReport,
            lastTicket = lastTicket,
            hookSignal = hookSignal,
            firstPulseIdentities = firstPulseIdentities
        )
    }

    /**
     * The editor chain writes every ledger field. The optional fields below are either put or
     * removed, so a null or UNANSWERED value erases the earlier stored one.
     */
    override fun save(state: ReportPersisted) {
        val editor = prefs.edit()
            .putString(KEY_SENT, state.ledger.sent.joinToString("\n"))
            .putString(KEY_COUNTS, encodeCounts(state.ledger.counts))
            .putString(KEY_PENDING, encodePending(state.ledger.pending))
            .putLong(KEY_DAY, state.ledger.day)
            .putInt(KEY_SENDS, state.ledger.sendsToday)
            .putInt(KEY_OVERFLOW, state.ledger.overflow)
            .putString(KEY_TICKET, state.lastTicket)
            .putString(KEY_FIRST_IDENTITIES, state.firstPulseIdentities.takeLast(ReportLedger.MAX_FIRST_IDENTITIES).joinToString("\n"))
        state.hookSignal?.let {
            editor.putInt(KEY_HOOK_PID, it.pid)
                .putLong(KEY_HOOK_STARTED, it.startedAtMs)
        } ?: editor.remove(KEY_HOOK_PID).remove(KEY_HOOK_STARTED)
        // Every save drops the legacy first-pulse flag, whatever the state holds.
        editor.remove(KEY_LEGACY_FIRST_DONE)
        state.lastReportAt?.let { editor.putLong(KEY_LAST, it) }
            ?: editor.remove(KEY_LAST)
        when (state.consent) {
            ConsentState.YES -> editor.putString(KEY_CONSENT, "yes")
            ConsentState.NO -> editor.putString(KEY_CONSENT, "no")
            ConsentState.UNANSWERED -> editor.remove(KEY_CONSENT)
        }
        // apply() writes asynchronously. A load() in the same process still sees the new values,
        // because the in-memory prefs update at once.
        editor.apply()
    }

    private fun hookSignal(): HookSignal? {
        val pid = prefs.getInt(KEY_HOOK_PID, 0)
        val startedAt = prefs.getLong(KEY_HOOK_STARTED, 0L)
        // Both values must be positive, matching save(), which puts or removes the two keys
        // together.
        if (pid <= 0 || startedAt <= 0L) return null
        return HookSignal(pid = pid, startedAtMs = startedAt)
    }

    /**
     * Lines are trimmed and blank ones skipped before the cap, and takeLast keeps the tail. For
     * example, "a\n\n b \nc" with max 2 gives [b, c].
     */
    private fun decodeList(raw: String?, max: Int): List<String> =
        (raw ?: "").lineSequence()
            .map { it.trim() }
            .filter { it.isNotEmpty() }
            .toList()
            .takeLast(max)

    private fun decodeCounts(raw: String): Map<String, Int> {
        val out = mutableMapOf<String, Int>()
        raw.lineSequence().forEach { entry ->
            val tab = entry.indexOf('\t')
            // A line with no tab, or a tab at index 0 (empty key), is skipped.
            if (tab <= 0) return@forEach
            val value = entry.substring(tab + 1).toIntOrNull() ?: return@forEach
            // Counts of zero or below are dropped rather than stored.
            if (value <= 0) return@forEach
            out[entry.substring(0, tab)] = value
            // mutableMapOf keeps insertion order, so the first key is the oldest. A repeated key
            // overwrites its value but keeps its old position.
            while (out.size > ReportLedger.MAX_QUEUE) out.remove(out.keys.first())
        }
        return out
    }

    private fun decodePending(raw: String): List<PendingReport> {
        val out = mutableListOf<PendingReport>()
        raw.lineSequence().forEach { entry ->
            val tab = entry.indexOf('\t')
            if (tab <= 0) return@forEach
            // Unlike decodeCounts, a missing, non-numeric or non-positive count here defaults to 1
            // instead of dropping the line. For example, "fp\tx" gives count 1.
            val count = entry.substring(tab + 1).toIntOrNull()?.takeIf { it > 0 } ?: 1
            out += PendingReport(fingerprint = entry.substring(0, tab), count = count)
            // Duplicate fingerprints stay as separate entries. Only the oldest ones are removed,
            // once the list passes 50.
            while (out.size > ReportLedger.MAX_QUEUE) out.removeAt(0)
        }
        return out
    }

    /**
     * Writes the same key-tab-number lines that decodeCounts parses.
     */
    private fun encodeCounts(counts: Map<String, Int>): String =
        counts.entries.joinToString("\n") { "${it.key}\t${it.value}" }

    private fun encodePending(pending: List<PendingReport>): String =
        pending.joinToString("\n") { "${it.fingerprint}\t${it.count}" }
}
