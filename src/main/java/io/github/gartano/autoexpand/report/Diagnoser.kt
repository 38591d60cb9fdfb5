/*
 * Builds a ranked list of diagnostic findings from a diagnostic snapshot, the self-test results
 * and the feature switches. `diagnose` adds findings in a fixed sequence: engine and runtime
 * state, missing capabilities, hook failures, failed tests, write failures, fallbacks and an
 * optional baseline comparison. Each finding is wrapped with a rank before one final sort.
 * Findings for HIGH tests whose feature is off are filtered out at the end. `fingerprint` and
 * `summary` then reduce the ranked list to a stable key and a one-line text.
 */
package io.github.gartano.autoexpand.report

import io.github.gartano.autoexpand.hook.notif.diag.DiagKey
import io.github.gartano.autoexpand.hook.notif.diag.DiagSnapshot
import io.github.gartano.autoexpand.selftest.SelfTestId

/**
 * Turns a parsed dump and the self-test results into a ranked list of findings.
 */
object Diagnoser {

    /**
     * Pairs a finding with its rank within its severity; `ranked` sorts by severity ordinal, then
     * this order, then the code.
     */
    data class Ranked(val order: Int, val diagnosis: Diagnosis) {
        val severity: Severity get() = diagnosis.severity
    }

    // Rank order within the same severity: dump-unavailable, engine, cap,
    // hook, test, write, runtime, baseline, info.
    private const val ORDER_DUMP = 0
    private const val ORDER_ENGINE = 1
    private const val ORDER_CAP = 2
    private const val ORDER_HOOK = 3
    private const val ORDER_TEST = 4
    private const val ORDER_WRITE = 5
    private const val ORDER_RUNTIME = 6
    private const val ORDER_BASELINE = 7
    private const val ORDER_INFO = 8

    /**
     * When the snapshot is null, returns only the dump-unavailable finding. A null dumpError is
     * reported as "reason=empty".
     */
    fun diagnose(input: DiagnoseInput): List<Diagnosis> {
        val out = ArrayList<Ranked>()
        val snapshot = input.snapshot

        if (snapshot == null) {
            out += Ranked(ORDER_DUMP, Diagnosis(
                Severity.HIGH, "dump-unavailable",
                "SystemUI did not answer the diagnostic request",
                "reason=${input.dumpError ?: "empty"}",
                "dump=<none>",
            ))
            return ranked(out, input)
        }

        val runtime = snapshot.runtime

        // Fires when either flag is false, so a single finding covers both installed-but-not-ready
        // and not-installed.
        if (!runtime.engineInstalled || !runtime.engineReady) {
            out += Ranked(ORDER_ENGINE, Diagnosis(
                Severity.HIGH, "engine-not-installed",
                "The notification engine is not ready",
                "engineInstalled=${runtime.engineInstalled} engineReady=${runtime.engineReady}",
                "runtime family=${runtime.family} rootEntry=${runtime.rootEntry}",
            ))
        }

        if (!runtime.runtimeReady) {
            out += Ranked(ORDER_RUNTIME, Diagnosis(
                Severity.MEDIUM, "runtime-not-ready",
                "SystemUI runtime context was never captured",
                "runtimeReady=0",
                "runtime family=${runtime.family}",
            ))
        }

        // Each missing required capability gets its own finding. `addBaseline` later looks up
        // these "cap-missing:" codes, so this loop must run before the baseline step.
        for (cap in snapshot.missingRequired()) {
            out += Ranked(ORDER_CAP, Diagnosis(
                Severity.HIGH, "cap-missing:${cap.name}",
                "Required capability ${cap.name} is missing",
                "tried=${cap.tried.joinToString("|")}",
                "cap ${cap.name}=MISSING required=1",
            ))
        }

        // The exception text is part of the code, so failures of one hook and phase with different
        // exceptions become separate findings. A null exception shows as "?".
        for (hook in snapshot.hookFailures()) {
            val ex = hook.exception ?: "?"
            out += Ranked(ORDER_HOOK, Diagnosis(
                Severity.HIGH, "hook-failed:${hook.name}:${hook.phase}:$ex",
                "Hook ${hook.name} ${hook.phase} failed",
                "count=${hook.failures} first=${hook.firstAt} last=${hook.lastAt} exception=$ex",
                "hook ${hook.name} bound=${hook.bound}",
            ))
        }

        // Failed self-tests whose feature is OFF are downgraded to benign info.
        for (test in input.tests) {
            // Only FAIL results produce findings; every other status is ignored.
            if (test.status != SelfTestStatus.FAIL) continue
            val offFeature = suppressedFeature(test.id, input.features)
            // A failing test whose feature is off becomes INFO at the lowest rank instead of HIGH.
            if (offFeature != null) {
                out += Ranked(ORDER_INFO, Diagnosis(
                    Severity.INFO, "test-feature-off:${test.id.wire}",
                    "${test.title} failed but its feature is off",
                    "reason=${test.reason}",
                    "feature=$offFeature",
                ))
            } else {
                // Evidence is capped at three lines. An empty evidence list joins to "", so the
                // ifBlank fallback text is shown instead.
                out += Ranked(ORDER_TEST, Diagnosis(
                    Severity.HIGH, "selftest:${test.id.wire}",
                    "${test.title} failed",
                    test.reason,
                    test.evidence.take(3).joinToString("; ").ifBlank { "no evidence line" },
                ))
            }
        }

        for (action in snapshot.counters) {
            // Counters with no failures are skipped. "unspecified" reasons are dropped from the
            // text, so a counter whose only reason is unspecified prints "reasons=" with nothing
            // after it.
            if (action.failed > 0) {
                val reasons = action.reasons.entries
                    .filter { it.key != "unspecified" }
                    .joinToString(",") { "${it.key}=${it.value}" }
                out += Ranked(ORDER_WRITE, Diagnosis(
                    Severity.MEDIUM, "write-failed:${action.surface}.${action.property}",
                    "Writes to ${action.surface}.${action.property} threw",
                    "failed=${action.failed} reasons=$reasons",
                    "counter applied=${action.applied} skipped=${action.skipped}",
                ))
            }
        }

        // Expected fallbacks come before the baseline step, but the baseline check reads only the
        // cap-missing codes already in `out`, not these entries.
        addExpectedFallbacks(snapshot, out)
        addBenignFallbackInfo(snapshot, out)

        if (input.includeBaseline) addBaseline(snapshot, out)

        return ranked(out, input)
    }

    /** Name of the feature that is off for this test, or null when it is on. */
    private fun suppressedFeature(
        id: SelfTestId,
        features: FeatureFacts,
    ): String? = when {
        // Matches by wire prefix, so every test whose wire starts with "hud" is covered. The group
        // test counts as off when either shade or group parents are disabled.
        id.wire.startsWith("hud") && !features.headsupEnabled -> "headsup"
        id == SelfTestId.SHADE_SINGLE && !features.shadeEnabled -> "shade"
        id == SelfTestId.SHADE_GROUP && (!features.shadeEnabled || !features.groupParentsEnabled) ->
            "shade/groupParents"
        id == SelfTestId.LOCKSCREEN_ROW && !features.lockscreenEnabled -> "lockscreen"
        else -> null
    }

    private fun addBenignFallbackInfo(snapshot: DiagSnapshot, out: MutableList<Ranked>) {
        val runtime = snapshot.runtime
        // Only these two exact states produce a finding; any other rootEntry value adds nothing
        // here.
        if (runtime.rootEntry == "UNAVAILABLE" || runtime.rootEntry == "MISSING") {
            out += Ranked(ORDER_RUNTIME, Diagnosis(
                Severity.MEDIUM, "root-entry:${runtime.rootEntry}",
                "GroupEntry.ROOT_ENTRY is not usable",
                "state=${runtime.rootEntry}",
                "group re-parent classification degrades to pkgHasLiveSummary",
            ))
        }

        // Counts only hooks in the "bound" phase with a positive bound count. The info line shows
        // how many failures `hookFailures` reported alongside it.
        val hooksBound = snapshot.hooks.filter { it.phase == "bound" && it.bound > 0 }
        if (hooksBound.isNotEmpty()) {
            out += Ranked(ORDER_INFO, Diagnosis(
                Severity.INFO, "hooks-bound",
                "${hooksBound.size} hook target(s) bound",
                "hook failures=${snapshot.hookFailures().size}",
                "retries are not counted as failures",
            ))
        }
    }

    private fun addExpectedFallbacks(snapshot: DiagSnapshot, out: MutableList<Ranked>) {
        // A primary that is absent from the table (null) and one marked not present both count as
        // missing. Example: showNotification null and onEntryAdded present adds
        // "fallback:hud-entry".
        if (snapshot.cap("showNotification")?.present != true &&
            snapshot.cap("onEntryAdded")?.present == true
        ) {
            out += Ranked(ORDER_INFO, Diagnosis(
                Severity.INFO, "fallback:hud-entry",
                "HUD entry uses the onEntryAdded fallback",
                "showNotification missing; onEntryAdded resolved",
                "expected fallback, not a failure",
            ))
        }
        if (snapshot.cap("setPinnedStatus")?.present != true &&
            snapshot.cap("setHeadsUp")?.present == true
        ) {
            out += Ranked(ORDER_INFO, Diagnosis(
                Severity.INFO, "fallback:pinned",
                "Pinned status uses the setHeadsUp fallback",
                "setPinnedStatus missing; setHeadsUp resolved",
                "expected fallback, not a failure",
            ))
        }
        if (snapshot.cap("addNotification")?.present != true &&
            snapshot.cap("addChildNotification")?.present == true
        ) {
            out += Ranked(ORDER_INFO, Diagnosis(
                Severity.INFO, "fallback:child-hook",
                "Group child hook uses addChildNotification",
                "addNotification missing; addChildNotification resolved",
                "expected fallback, not a failure",
            ))
        }
        // Any other capability fallback is also benign info.
        for (cap in snapshot.caps) {
            // Any capability that resolved through a recorded fallback also gets its own
            // "fallback:<name>" entry, in addition to the fixed pairs above.
            if (cap.present && cap.fallback != null) {
                out += Ranked(ORDER_INFO, Diagnosis(
                    Severity.INFO, "fallback:${cap.name}",
                    "${cap.name} resolved through a fallback",
                    "resolved=${cap.resolved ?: "?"}",
                    "fallback=${cap.fallback}",
                ))
            }
        }
    }

    /** Whether the expected fallback of the given primary capability resolved. */
    private fun expectedFallbackPresent(primary: String, snapshot: DiagSnapshot): Boolean =
        when (primary) {
            "showNotification" -> snapshot.cap("onEntryAdded")?.present == true
            "setPinnedStatus" -> snapshot.cap("setHeadsUp")?.present == true
            "addNotification" -> snapshot.cap("addChildNotification")?.present == true
            else -> false
        }

    /**
     * At most one INFO finding is added when the baseline does not apply or fully matches. In both
     * cases the method returns before any per-diff findings.
     */
    private fun addBaseline(snapshot: DiagSnapshot, out: MutableList<Ranked>) {
        if (!OwnerBaseline.applicable(snapshot)) {
            out += Ranked(ORDER_BASELINE, Diagnosis(
                Severity.INFO, "baseline:not-applicable",
                "Baseline not applicable to this device/ROM",
                "expected CPH2747 / OxygenOS 16.0.9.400",
                "family=${snapshot.runtime.family} sdk=${snapshot.build.sdk}",
            ))
            return
        }
        // `compare` yields one entry per differing piece. An empty result means a full match.
        val diffs = OwnerBaseline.compare(snapshot)
        if (diffs.isEmpty()) {
            out += Ranked(ORDER_BASELINE, Diagnosis(
                Severity.INFO, "baseline:match",
                "Capability table matches the measured baseline",
                "device=CPH2747 / OxygenOS 16.0.9.400",
                "display=${snapshot.build.display}",
            ))
            return
        }
        // Mismatches are HIGH at baseline rank only when `onMeasuredDevice` is true. Otherwise
        // they are INFO at info rank.
        val exact = OwnerBaseline.onMeasuredDevice(snapshot)
        for (diff in diffs) {
            // A missing baseline piece whose expected fallback actually resolved
            // is an intentional degradation, not a finding.
            if (out.any { it.diagnosis.code == "cap-missing:${diff.piece}" }) continue
            // Uses the same three primary/fallback pairs as `addExpectedFallbacks`. Example: piece
            // "setPinnedStatus" with setHeadsUp present is skipped.
            if (expectedFallbackPresent(diff.piece, snapshot)) continue
            out += Ranked(
                if (exact) ORDER_BASELINE else ORDER_INFO,
                Diagnosis(
                    if (exact) Severity.HIGH else Severity.INFO,
                    "baseline:${diff.piece}",
                    "Baseline mismatch: ${diff.piece}",
                    "expected=${diff.expected} actual=${diff.actual}",
                    "device=${snapshot.build.display}",
                ),
            )
        }
    }

    /**
     * The sort is by severity ordinal first, so the Ranked order only breaks ties within a
     * severity. Filtering happens after sorting, so removing entries keeps the remaining order.
     */
    private fun ranked(out: List<Ranked>, input: DiagnoseInput): List<Diagnosis> =
        out.sortedWith(compareBy({ it.diagnosis.severity.ordinal }, { it.order }, { it.diagnosis.code }))
            .map { it.diagnosis }
            .filterNot { it.severity == Severity.HIGH && featureOffCode(it.code, input.features) }

    /** A HIGH finding whose feature is off was belt-and-braces downgraded upstream; drop any stragglers. */
    private fun featureOffCode(code: String, features: FeatureFacts): Boolean = when {
        // Mirrors `suppressedFeature` but works on finding codes. Only HIGH entries are checked,
        // so the INFO "test-feature-off:" findings are kept.
        code.startsWith("selftest:hud-") -> !features.headsupEnabled
        code == "selftest:shade-single" -> !features.shadeEnabled
        code == "selftest:shade-group" -> !features.shadeEnabled || !features.groupParentsEnabled
        code == "selftest:lockscreen-row" -> !features.lockscreenEnabled
        else -> false
    }

    /**
     * Fingerprint of the sorted non-info finding codes plus the top severity.
     * "ok" when there are no findings.
     */
    fun fingerprint(items: List<Diagnosis>): String {
        // An empty list gives "ok" rather than a hash.
        if (items.isEmpty()) return "ok"
        // INFO codes are left out of the hash, so adding or removing info findings does not change
        // the fingerprint's hash part.
        val codes = items.filterNot { it.severity == Severity.INFO }.map { it.code }.sorted().joinToString("|")
        // Takes the first item's severity, which depends on the list being in the order `ranked`
        // produces. If every item is INFO, the hash is over an empty string and the suffix is
        // "info".
        val maxSeverity = items.first().severity.name.lowercase()
        return "${DiagKey.hashOf(codes)}-$maxSeverity"
    }

    /** One-line summary of the findings. */
    fun summary(items: List<Diagnosis>): String {
        if (items.isEmpty()) {
            return "No known problem: engine ready and every runnable test passed."
        }
        // Only HIGH and MEDIUM are counted; INFO findings appear only through the title list or
        // the remainder count.
        val high = items.count { it.severity == Severity.HIGH }
        val medium = items.count { it.severity == Severity.MEDIUM }
        // Lists the first three titles in ranked order. Example: five findings give three titles
        // followed by " (+2 more)".
        val top = items.take(3).joinToString("; ") { it.title }
        return "$high high, $medium medium: $top" +
            if (items.size > 3) " (+${items.size - 3} more)" else ""
    }
}
