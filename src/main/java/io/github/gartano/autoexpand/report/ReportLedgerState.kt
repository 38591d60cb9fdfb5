package io.github.gartano.autoexpand.report

/** Ledger state for the report queue. */
data class ReportLedgerState(
    /** Fingerprints of signatures already sent — sight only from now on. */
    val sent: List<String> = emptyList(),
    /** Sight-counts per sent fingerprint: "this loose end recurred N more times" (silent). */
    val counts: Map<String, Int> = emptyMap(),
    /** Signatures queued for reporting. */
    val pending: List<PendingReport> = emptyList(),
    /** Epoch day the [sendsToday] tally belongs to (UTC). */
    val day: Long = 0,
    /** Submissions counted today. */
    val sendsToday: Int = 0,
    /** Entries dropped beyond [ReportLedger.MAX_QUEUE]. */
    val overflow: Int = 0,
)
