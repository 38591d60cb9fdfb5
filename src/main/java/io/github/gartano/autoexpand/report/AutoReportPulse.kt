/*
 * Runs one automatic report pass over a loaded state snapshot. If consent is off it stops without
 * saving; otherwise it threads a copied state s through day roll, collection, liveness, diagnosis
 * and ledger checks, and saves what it changed in s over a fresh load exactly once before each
 * return, so a consent answer or hook signal saved meanwhile is kept. The injected collect, zip and
 * send lambdas are each called at most once per run: collect and zip exceptions become FAILED
 * results, while send reports through its RelayOutcome. Only a SENT outcome marks the fingerprint
 * as sent, stores the send time and records the identity as having had its first pulse.
 */
package io.github.gartano.autoexpand.report

import io.github.gartano.autoexpand.hook.notif.NotifLog

/**
 * Automatic report pulse. Every dependency is a parameter; [io.github.gartano.autoexpand.report.AutoReportFactory]
 * supplies the production ones.
 *
 * Flow: consent gate → day roll → collect → liveness gate → diagnose → first pulse / dedup / daily cap →
 * zip → one send. Every outcome past the consent gate saves the updated state and is returned as a [PulseResult].
 */
class AutoReportPulse(
    private val store: ReportStateStore,
    private val clock: () -> Long,
    private val identity: ReportIdentity,
    private val collect: () -> PulseCollected,
    private val zip: (ReportInput) -> ByteArray,
    private val send: (bytes: ByteArray, caption: String) -> RelaySend,
    private val maxPerDay: Int = ReportLedger.MAX_SENDS_PER_DAY,
) {
    fun run(): PulseResult {
        val loaded = store.load()
        if (!ConsentGate.enabled(loaded.consent)) {
            return PulseResult(PulseAction.SKIPPED_CONSENT, 0, 0, "consent=${loaded.consent}")
        }
        val now = clock()
        // The ledger is rolled to dayOf(now) before any check, so the dedup and cap checks below
        // work on the current day's ledger.
        var s = loaded.copy(ledger = ReportLedger.rollDay(loaded.ledger, ReportLedger.dayOf(now)))

        val collected = try {
            collect()
        } catch (err: Throwable) {
            // The rolled ledger is saved even though collection failed.
            save(s)
            return PulseResult(PulseAction.FAILED, 0, 0, "collect:${err.javaClass.simpleName}")
        }

        // Liveness: hold off until the gate confirms the hook is live.
        val liveness = LivenessGate.evaluate(collected.report.dump, collected.report.dumpError, s.hookSignal)
        if (!liveness.live) {
            save(s)
            return PulseResult(PulseAction.WAITING_LIVE, 0, 0, "${liveness.state}:${liveness.detail}")
        }

        val findings = Diagnoser.diagnose(
            DiagnoseInput(collected.report.dump, collected.report.dumpError, emptyList(), collected.features),
        )
        // INFO findings never trigger a report; only other severities count as issues.
        val issues = findings.filter { it.severity != Severity.INFO }
        // firstPulse stays true until a successful send adds this identity key to
        // firstPulseIdentities.
        val firstPulse = identity.key !in s.firstPulseIdentities

        // A known identity only reports when there are issues; a new identity always sends its first pulse.
        if (!firstPulse && issues.isEmpty()) {
            save(s)
            return PulseResult(PulseAction.NOTHING, 0, 0, "no-trigger")
        }

        // baseFp is null when there are no issues; otherwise it feeds the diagnoser's fingerprint
        // together with app version and model into the ledger fingerprint.
        val baseFp = if (issues.isEmpty()) null else
            ReportLedger.fingerprint("diag-${Diagnoser.fingerprint(issues)}", identity.appVersion, identity.model)

        // A first pulse skips both dedup and the daily cap, so a new identity sends even if its
        // fingerprint is already in the ledger.
        if (!firstPulse && baseFp != null) {
            // Known identity: skip an already-sent fingerprint, then apply the daily cap.
            if (baseFp in s.ledger.sent) {
                // A duplicate is still sighted, so the sighting is saved while nothing is sent.
                s = s.copy(ledger = ReportLedger.sight(s.ledger, baseFp))
                save(s)
                return PulseResult(PulseAction.NOTHING, findings.size, issues.size, "dedup")
            }
            // The fingerprint is sighted before the cap check, so a capped fingerprint is recorded
            // but never marked sent and will not be treated as a duplicate on a later pass.
            s = s.copy(ledger = ReportLedger.sight(s.ledger, baseFp))
            if (!ReportLedger.canSendAuto(s.ledger, maxPerDay)) {
                save(s)
                return PulseResult(PulseAction.CAPPED, findings.size, issues.size, "cap=$maxPerDay")
            }
        } else if (firstPulse && baseFp != null) {
            // First pulse: record the fingerprint in the ledger before sending.
            s = s.copy(ledger = ReportLedger.sight(s.ledger, baseFp))
        }

        // Report input plus the verdict; the automatic pulse never runs the self-test.
        val input = ReportInput(
            device = collected.report.device,
            family = collected.report.family,
            diagnosis = findings,
            tests = emptyList(),
            dump = collected.report.dumpText,
            dumpError = collected.report.dumpError,
            moduleLog = collected.report.logcat.lines.filter { it.tag == NotifLog.TAG },
            logcat = collected.report.logcat.lines,
            generatedAt = now,
            selftestError = "automatic pulse does not run the self-test",
            logcatError = collected.report.logcat.reason,
            ring = collected.report.ring,
            verdict = collected.report.dump?.let { ReportVerdict.from(it, true) },
        )
        val bytes = try {
            zip(input)
        } catch (err: Throwable) {
            save(s); return PulseResult(PulseAction.FAILED, findings.size, issues.size, "zip:${err.javaClass.simpleName}")
        }

        // kind is ok only for a first pulse with no issues, since a known identity with no issues
        // has already returned NOTHING.
        val kind = if (issues.isEmpty()) "ok" else "issue"
        val caption = "Ticket #PENDING · [auto $kind] · ${input.device.manufacturer} ${input.device.model} · " +
            "${input.device.appVersion} · triggers=${issues.size}"
        val result = send(bytes, caption)
        when (result.outcome) {
            RelayOutcome.SENT -> {
                s = s.copy(
                    ledger = ReportLedger.noteSent(s.ledger, listOfNotNull(baseFp)),
                    lastReportAt = now,
                    lastTicket = result.ticket,
                    firstPulseIdentities = (s.firstPulseIdentities + identity.key).distinct().takeLast(ReportLedger.MAX_FIRST_IDENTITIES),
                )
                store.save(store.load().copy(ledger = s.ledger, lastReportAt = s.lastReportAt, lastTicket = s.lastTicket,
                    firstPulseIdentities = s.firstPulseIdentities))
                return PulseResult(PulseAction.ZIP_SENT, findings.size, issues.size, "kind=$kind bytes=${bytes.size} first=$firstPulse")
            }
            RelayOutcome.NOT_CONFIGURED -> {
                // NOT_CONFIGURED and FAILED keep the sighted ledger but record neither a sent
                // fingerprint nor the identity, so a first pulse is retried on the next run.
                save(s); return PulseResult(PulseAction.NOT_CONFIGURED, findings.size, issues.size, "relay-not-configured")
            }
            RelayOutcome.FAILED -> {
                save(s); return PulseResult(PulseAction.FAILED, findings.size, issues.size, result.reason)
            }
        }
    }

    private fun save(s: ReportPersisted) = store.save(store.load().copy(ledger = s.ledger))
}
