package io.github.gartano.autoexpand.report

/** Everything the store persists, in one value. */
data class ReportPersisted(
    val consent: ConsentState = ConsentState.UNANSWERED,
    val ledger: ReportLedgerState = ReportLedgerState(),
    val lastReportAt: Long? = null,
    val lastTicket: String = "",
    val hookSignal: HookSignal? = null,
    /** Pulse identities seen so far. */
    val firstPulseIdentities: List<String> = emptyList(),
)
