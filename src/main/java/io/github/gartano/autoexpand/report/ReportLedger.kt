/*
 * Keeps the report queue's bookkeeping: which signatures are queued, which were already submitted,
 * and how many submissions the current UTC day has seen. Every call returns a new state. Callers
 * pass each event's fingerprint to sight, call rollDay with dayOf(now) before canSendAuto, and
 * call noteSent once a submission goes out. Skipping rollDay lets an earlier day's tally keep
 * blocking sends. The queue and the counts are both capped at MAX_QUEUE; dropped entries add to
 * overflow, which queueOverflow clears.
 */
package io.github.gartano.autoexpand.report

import io.github.gartano.autoexpand.hook.notif.diag.DiagKey

/**
 * Pure decision logic behind the offline report queue. All functions are immutable:
 * they return a NEW [ReportLedgerState]. No Android types.
 *
 * The rate limit counts SUBMISSIONS, never sightings: [sight] only updates
 * [ReportLedgerState.counts] or the queue, and only a [noteSent] call counts against
 * the daily cap of [MAX_SENDS_PER_DAY].
 */
object ReportLedger {

    /** Submissions allowed per day. */
    const val MAX_SENDS_PER_DAY = 3

    /** Cap on queued reports and on tracked sight-counts; entries beyond it are counted in the overflow tally. */
    const val MAX_QUEUE = 50

    /** Number of sent fingerprints kept; older ones are dropped. */
    const val MAX_SENT = 200

    const val MAX_FIRST_IDENTITIES = 8

    /**
     * One day is 86,400,000 ms; dayOf floors, so an instant of -1 ms maps to day -1 rather than
     * day 0.
     */
    const val DAY_MS = 24L * 60L * 60L * 1000L

    /** Calendar day number (epoch days, UTC) for a wall-clock instant. */
    fun dayOf(nowMs: Long): Long = Math.floorDiv(nowMs, DAY_MS)

    /** Stable key for one recurring signature (kind + version + model). */
    fun fingerprint(kind: String, version: String, model: String): String {
        // Identical kind, version and model always produce the same key; the suffix keeps at most
        // the first 24 characters of kind.
        val identity = DiagKey.hashOf("$kind|$version|$model")
        return "$identity-${kind.take(24)}"
    }

    /** True while the day's submission count is under the cap. */
    fun canSendAuto(state: ReportLedgerState, maxPerDay: Int = MAX_SENDS_PER_DAY): Boolean =
        state.sendsToday < maxPerDay

    /** Reset the day's submission count when the clock has crossed into a new day. */
    fun rollDay(state: ReportLedgerState, day: Long): ReportLedgerState {
        // On the same day the state is returned unchanged, so sendsToday is preserved.
        if (state.day == day) return state
        return state.copy(day = day, sendsToday = 0)
    }

    /**
     * One submission made: count it.
     *
     * @param fingerprints the fingerprints this submission covers; they become sight-only
     *   (added to [sent], removed from the queue) so they never refire.
     * @param countsDelivered sight-count totals folded into the submission; their
     *   fingerprints are removed from [ReportLedgerState.counts].
     */
    fun noteSent(
        state: ReportLedgerState,
        fingerprints: List<String>,
        countsDelivered: Map<String, Int> = emptyMap(),
    ): ReportLedgerState {
        // distinct keeps the first occurrence, so a re-sent fingerprint stays in its old position;
        // with 201 entries, takeLast drops the first one.
        val sent = (state.sent + fingerprints)
            .distinct()
            .takeLast(MAX_SENT)
        // sendsToday rises by exactly one per call, however many fingerprints the submission
        // covers.
        return state.copy(
            sent = sent,
            counts = state.counts - countsDelivered.keys,
            pending = state.pending.filterNot { it.fingerprint in fingerprints },
            sendsToday = state.sendsToday + 1,
        )
    }

    /**
     * A loosely-interesting event just happened. A sent signature counts up silently;
     * a queued one has its count bumped; a new one enters the queue. Entries beyond the
     * caps are dropped and added to the overflow counter. Never touches
     * [ReportLedgerState.sendsToday] — sightings are not sends.
     */
    fun sight(state: ReportLedgerState, fingerprint: String): ReportLedgerState {
        // A sent fingerprint never re-enters pending; it only accumulates a silent count.
        if (fingerprint in state.sent) {
            val counts = LinkedHashMap(state.counts)
            counts[fingerprint] = (counts[fingerprint] ?: 0) + 1
            var overflow = state.overflow
            // Incrementing an existing key keeps its original position, so even a frequently seen
            // fingerprint can be the one evicted.
            while (counts.size > MAX_QUEUE) {
                // Evict the earliest-inserted count.
                counts.remove(counts.keys.first())
                overflow += 1
            }
            return state.copy(counts = counts, overflow = overflow)
        }
        // A repeat sighting bumps the existing entry's count instead of queueing a duplicate.
        val idx = state.pending.indexOfFirst { it.fingerprint == fingerprint }
        val updated = if (idx >= 0) {
            state.pending.toMutableList().also { it[idx] = it[idx].copy(count = it[idx].count + 1) }
        } else {
            state.pending + PendingReport(fingerprint)
        }
        if (updated.size <= MAX_QUEUE) {
            return state.copy(pending = updated)
        }
        // Drop the oldest (head of the queue) to stay capped.
        val drop = updated.size - MAX_QUEUE
        // For example, a full queue of 50 plus one new entry gives 51, so the oldest entry is
        // dropped and overflow rises by 1.
        return state.copy(
            pending = updated.drop(drop),
            overflow = state.overflow + drop,
        )
    }

    /** Reset the overflow tally. */
    fun queueOverflow(state: ReportLedgerState): ReportLedgerState =
        state.copy(overflow = 0)
}
