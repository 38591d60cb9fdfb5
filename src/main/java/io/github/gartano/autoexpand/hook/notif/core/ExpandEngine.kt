/*
 * Turns each notification event into a CoreResult that carries a decision, a reason token, a
 * source tag, a log line and a list of CoreWrite requests. The engine builds these writes and
 * returns them without applying any itself. handle() is the single entry point. Post, Update and
 * Attach record the row in RowState and flag its group as having new content. Update and Attach
 * then go through coldTrigger, which sends the row to summaryFlow, childFlow or singleFlow. The
 * shade, lockscreen, swipe, arrow, heads-up, pin and session events read a fresh snapshot from
 * CoreWorld and the shared RowState and HudLifecycles memory. Group opening, child expansion and
 * heads-up expansion then depend on which rows earlier events marked as newest, pending, collapsed
 * or HUD-owned.
 */
package io.github.gartano.autoexpand.hook.notif.core

import io.github.gartano.autoexpand.hook.notif.Decision
import io.github.gartano.autoexpand.hook.notif.ExpandPolicy
import io.github.gartano.autoexpand.hook.notif.PrefsFacts
import io.github.gartano.autoexpand.hook.notif.RowFacts
import java.util.Locale

class ExpandEngine(
    private val world: CoreWorld,
    initialPrefs: PrefsFacts = PrefsFacts(true, true, emptySet())
) {
    /**
     * Replaced as a whole by each Prefs event and read by almost every decision path, so a change
     * takes effect from the next event on. Until the first Prefs event, the constructor default
     * applies.
     */
    var prefs: PrefsFacts = initialPrefs

    /**
     * Memory shared by all handlers across events: the newest row per package and group, session
     * state, groups with pending new content, groups the user collapsed, and children this engine
     * collapsed.
     */
    private val state = RowState()
    /**
     * Heads-up lifecycles keyed by notification key. anyActive() here blocks group opening, and an
     * active lifecycle decides who owns a pin.
     */
    private val huds = HudLifecycles()

    /**
     * Exhaustive when expression, so every CoreEvent subtype must have a branch here. Each branch
     * returns exactly one CoreResult, and only the branches named after row actions can carry
     * writes.
     */
    fun handle(event: CoreEvent): CoreResult = when (event) {
        is CoreEvent.Install -> result(
            decision = CoreDecision.INSTALLED,
            reason = "single-engine",
            source = "core.Install",
            logLine = "install engineCount=${event.engineCount} effective=1",
        )

        is CoreEvent.Keyguard -> {
            // Only recorded. Every decision in this class reads the keyguard flag from each row's
            // snapshot instead.
            state.noteKeyguard(event.on)
            result(
                decision = CoreDecision.NOOP,
                reason = "keyguard",
                source = "core.Keyguard",
                logLine = "keyguard on=${event.on} writes=none",
            )
        }

        is CoreEvent.RowKeyguard -> {
            // Feeds the same state call as the global keyguard event. The row key appears only in
            // the log line.
            state.noteKeyguard(event.on)
            result(
                decision = CoreDecision.NOOP,
                reason = "row-keyguard",
                source = "core.RowKeyguard",
                logLine = "row keyguard key=${event.key} on=${event.on} writes=none",
            )
        }

        is CoreEvent.SessionStart -> onSessionStart(event.reason)

        is CoreEvent.SessionEnd -> {
            // Closes the session in RowState. The next SessionStart, or the lazy startSession in
            // summaryFlow, opens a new one.
            state.endSession()
            result(
                decision = CoreDecision.NOOP,
                reason = "session-end",
                source = "core.SessionEnd",
                logLine = "session end reason=${event.reason} writes=none",
            )
        }

        is CoreEvent.Prefs -> {
            // The log line records every flag but not the excludedApps set.
            prefs = event.facts
            result(
                decision = CoreDecision.PREFS_APPLIED,
                reason = "prefs",
                source = "core.Prefs",
                logLine = "prefs shade=${prefs.shadeEnabled} ls=${prefs.lockscreenEnabled} " +
                    "parents=${prefs.groupParentsEnabled} children=${prefs.groupChildrenEnabled} " +
                    "headsup=${prefs.headsupEnabled} hudHooksOff=${prefs.headsupHooksDisabled}",
            )
        }

        is CoreEvent.Post -> onPost(event.key)
        is CoreEvent.Update -> onUpdate(event.key)
        is CoreEvent.Attach -> onAttach(event.key)
        is CoreEvent.Cancel -> onCancel(event.key)

        is CoreEvent.ShadeSystemExpanded -> onShadeSystemExpanded(event.key, event.requested)
        is CoreEvent.SystemIsExpanded -> onSystemIsExpanded(event.key, event.allowOnKeyguard)
        is CoreEvent.Swipe -> onSwipe(event.key)
        is CoreEvent.UserArrow -> onUserArrow(event.key, event.groupExpandedNow)
        is CoreEvent.UserGroupToggle -> onUserGroupToggle(event.key, event.expanded)

        is CoreEvent.HeadsUp -> onHeadsUp(event.key, event.up)
        is CoreEvent.Pinned -> onPinned(event.key, event.pinned)
        is CoreEvent.HudOffer -> onHudOffer(event.key)
        is CoreEvent.HudEnd -> onHudEnd(event.key)
        is CoreEvent.ResetUserExpansion -> onResetUserExpansion(event.key)
    }

    /**
     * Records a newly posted row and flags its group as having new content. Unlike Update and
     * Attach, a post never produces writes and never runs coldTrigger.
     */
    private fun onPost(key: String): CoreResult {
        if (internalKey(key)) return internalFlow(key, "core.Post")
        // Without a snapshot nothing is recorded, yet the result still reports REGISTERED.
        val snap = world.snapshot(key) ?: return result(
            CoreDecision.REGISTERED,
            "no-snapshot",
            "core.Post",
            "post key=$key snapshot=missing",
        )
        state.note(snap)
        // Summaries are kept out of the newest-row record, so they never win the not-newest checks
        // used by the shade rewrite, coldTrigger and HUD replacement.
        if (!isSummaryRow(snap)) {
            state.refreshNewest(snap.pkg, snap.groupKey, snap.key, snap.whenMillis)
        }
        // Must come after state.note so the pending-content and collapse memory applies to a row
        // the state already knows.
        markNewContent(snap)
        return result(
            CoreDecision.REGISTERED,
            "new-content",
            "core.Post",
            "post key=${snap.key} pkg=${snap.pkg} grp=${snap.groupKey} when=${snap.whenMillis}",
        )
    }

    /**
     * Same bookkeeping as onPost, followed by an expansion attempt through coldTrigger.
     */
    private fun onUpdate(key: String): CoreResult {
        if (internalKey(key)) return internalFlow(key, "core.Update")
        val snap = world.snapshot(key) ?: return result(
            CoreDecision.UPDATED,
            "no-snapshot",
            "core.Update",
            "update key=$key snapshot=missing",
        )
        state.note(snap)
        if (!isSummaryRow(snap)) {
            state.refreshNewest(snap.pkg, snap.groupKey, snap.key, snap.whenMillis)
        }
        markNewContent(snap)
        // Routes to summary, child or single handling, and can return expand writes.
        return coldTrigger(snap, "core.Update")
    }

    /**
     * Like onUpdate, except that an attach flags new content only for a row that state.note
     * reports as new.
     */
    private fun onAttach(key: String): CoreResult {
        if (internalKey(key)) return internalFlow(key, "core.Attach")
        val snap = world.snapshot(key) ?: return result(
            CoreDecision.ATTACHED,
            "no-snapshot",
            "core.Attach",
            "attach key=$key snapshot=missing",
        )
        val isNew = state.note(snap)
        if (!isSummaryRow(snap)) {
            state.refreshNewest(snap.pkg, snap.groupKey, snap.key, snap.whenMillis)
        }
        // Only rows seen for the first time count as new content on attach.
        if (isNew) markNewContent(snap)
        // The expansion attempt runs even for rows seen before, so a reattached row can still be
        // expanded or deferred.
        return coldTrigger(snap, "core.Attach")
    }

    /**
     * Only the HUD lifecycle is dropped. The newest-row record for the row's package and group is
     * not touched here, as the log line's newest=kept notes.
     */
    private fun onCancel(key: String): CoreResult {
        if (internalKey(key)) return internalFlow(key, "core.Cancel")
        huds.remove(key)
        return result(
            CoreDecision.CANCELLED,
            "cancelled",
            "core.Cancel",
            "cancel key=$key hud=removed newest=kept",
        )
    }

    /**
     * Answers the shade's system-expanded query. A true request always passes unchanged. A false
     * request becomes a rewrite to true only when every check below passes.
     */
    private fun onShadeSystemExpanded(key: String, requested: Boolean): CoreResult {
        if (internalKey(key)) return internalFlow(key, "core.ShadeSystemExpanded")
        if (requested) {
            return result(
                CoreDecision.ALLOW,
                "requested-true",
                "core.ShadeSystemExpanded",
                "allow key=$key requested=true",
            )
        }

        val snap = world.snapshot(key) ?: return skip("no-snapshot", "core.ShadeSystemExpanded", key)
        val facts = toFacts(snap)

        // Summaries and real group children are routed before the keyguard check, so they get
        // summaryFlow's and childFlow's own keyguard handling and tokens.
        if (isSummaryRow(snap)) return summaryFlow(snap, "core.ShadeSystemExpanded")
        // A child whose group is still forming falls through to the single-row checks.
        if (isActualGroupChild(snap, facts) && !isGroupForming(snap)) {
            return childFlow(snap, facts, "core.ShadeSystemExpanded")
        }
        if (snap.onKeyguard) return skip("keyguard", "core.ShadeSystemExpanded", key)

        // Only the newest non-summary row of the package and group is rewritten. A null newest,
        // meaning nothing is recorded yet, does not block.
        val newest = state.newest(snap.pkg, snap.groupKey)
        if (newest != null && newest.key != snap.key) {
            return skip("not-newest", "core.ShadeSystemExpanded", key)
        }

        // The preference checks come after the newest check, so a row that fails both reports
        // not-newest.
        if (!prefs.shadeEnabled) return skip("featureoff", "core.ShadeSystemExpanded", key)
        if (snap.pkg != null && prefs.excludedApps.contains(snap.pkg)) {
            return skip("pkgexcluded", "core.ShadeSystemExpanded", key)
        }
        // Heads-up and pinned rows are left to the HUD handlers.
        if (snap.isHeadsUp) return skip("headsup", "core.ShadeSystemExpanded", key)
        if (snap.isPinned) return skip("pinned", "core.ShadeSystemExpanded", key)

        // This path applies its own checks and does not consult ExpandPolicy, unlike singleFlow.
        return result(
            CoreDecision.EXPAND,
            "shade-rewrite",
            "core.ShadeSystemExpanded",
            "rewrite setSystemExpanded(false)->true key=${snap.key} when=${snap.whenMillis} age=${ageOf(snap.whenMillis)}",
            listOf(CoreWrite(CoreSurface.SHADE, snap.key, "isSystemExpanded", true, "core.shade.rewrite")),
        )
    }

    /**
     * Handles the lockscreen read of a row's expanded state. The feature flag is checked before
     * the snapshot is fetched, so a disabled feature never queries CoreWorld.
     */
    private fun onSystemIsExpanded(key: String, allowOnKeyguard: Boolean): CoreResult {
        if (internalKey(key)) return internalFlow(key, "core.SystemIsExpanded")
        if (!prefs.lockscreenEnabled) return skip("featureoff", "core.SystemIsExpanded", key)
        val snap = world.snapshot(key) ?: return skip("no-snapshot", "core.SystemIsExpanded", key)
        if (snap.pkg != null && prefs.excludedApps.contains(snap.pkg)) {
            return skip("pkgexcluded", "core.SystemIsExpanded", key)
        }
        // The row is already allowed on keyguard, so the true read passes through with no writes.
        if (allowOnKeyguard) {
            return result(
                CoreDecision.NOOP,
                "allow-on-keyguard",
                "core.SystemIsExpanded",
                "pass isExpanded(true) key=$key",
            )
        }
        // This rewrite only matters on keyguard. Summaries and real group children are never
        // expanded there.
        if (!snap.onKeyguard) return skip("not-keyguard", "core.SystemIsExpanded", key)
        if (isSummaryRow(snap)) return skip("grouponkeyguard", "core.SystemIsExpanded", key)

        val facts = toFacts(snap)
        if (isActualGroupChild(snap, facts) && !isGroupForming(snap)) {
            return skip("groupchild", "core.SystemIsExpanded", key)
        }

        // Expand and AlreadyExpanded both record the lockscreen allowance in state and emit the
        // allowOnKeyguard write.
        return when (val decision = ExpandPolicy.decide(facts, prefs, false)) {
            Decision.Expand, Decision.AlreadyExpanded -> {
                state.setLsAllowed(key, true)
                result(
                    CoreDecision.READ_REWRITTEN,
                    "ls-rewrite",
                    "core.SystemIsExpanded",
                    "rewrite isExpanded(false)->true key=$key",
                    listOf(CoreWrite(CoreSurface.LS, key, "allowOnKeyguard", true, "core.ls")),
                )
            }
            is Decision.Skip -> {
                // Only skip reasons flagged clearsLockscreenToken revoke an allowance stored
                // earlier. Other skips leave it in place.
                if (decision.why.clearsLockscreenToken) state.setLsAllowed(key, false)
                skip(token(decision.why), "core.SystemIsExpanded", key)
            }
            // The policy's group outcomes are turned into the same tokens the earlier guards use.
            Decision.ExpandGroup -> skip("grouponkeyguard", "core.SystemIsExpanded", key)
            Decision.Collapse -> skip("groupchild", "core.SystemIsExpanded", key)
        }
    }

    /**
     * A swipe on a summary toggles the group. A swipe on a pinned single row toggles its HUD
     * arrow. Any other swipe does nothing.
     */
    private fun onSwipe(key: String): CoreResult {
        if (internalKey(key)) return internalFlow(key, "core.Swipe")
        val snap = world.snapshot(key) ?: return noop("swipe-no-snapshot", "core.Swipe", key)
        if (isSummaryRow(snap)) {
            if (!prefs.groupParentsEnabled) return skip("groupparentsoff", "core.Swipe", key)
            // The new state is the opposite of the current one. For example, groupExpanded=false
            // gives a groupExpanded=true write plus child expand writes when groupChildrenEnabled
            // is set.
            val expanding = !snap.groupExpanded
            val writes = buildList {
                add(CoreWrite(CoreSurface.GROUP, snap.key, "groupExpanded", expanding, "core.swipe.group"))
                if (expanding && prefs.groupChildrenEnabled) addAll(expandEligibleChildren(snap.key))
                // Layout reselect writes are added in both directions, for every distinct
                // non-summary child.
                addAll(reselectChildren(snap.key))
            }
            return result(
                CoreDecision.SWIPED,
                "swipe-group",
                "core.Swipe",
                "swipe group key=${snap.key} expanded=$expanding children=${writes.count { it.source == "core.group-child" }} reselect=${writes.count { it.property == "reselectLayout" }}",
                writes,
            )
        }
        if (snap.isPinned) {
            // The expandedByUs flag is set only on an active lifecycle, so later HeadsUp and
            // Pinned events report already-pinned instead of writing the arrow again.
            huds.get(key)?.takeIf { it.isActive }?.expandedByUs = true
            return result(
                CoreDecision.SWIPED,
                "swipe-single",
                "core.Swipe",
                "swipe pinned single key=${snap.key} arrowToggle=true",
                listOf(CoreWrite(CoreSurface.HUD, snap.key, "arrowToggle", true, "core.swipe.toggle")),
            )
        }
        return noop("swipe", "core.Swipe", key)
    }

    /**
     * A null groupExpandedNow falls back to the snapshot's groupExpanded. With no snapshot, the
     * event is treated as a single row and becomes a noop.
     */
    private fun onUserArrow(key: String, groupExpandedNow: Boolean?): CoreResult {
        if (internalKey(key)) return internalFlow(key, "core.UserArrow")
        val snap = world.snapshot(key)
        return if (snap != null && isSummaryRow(snap)) {
            rememberGroup(key, groupExpandedNow ?: snap.groupExpanded, "core.UserArrow")
        } else {
            userArrowSingle(snap, "core.UserArrow")
        }
    }

    /**
     * Unlike onUserArrow, a missing snapshot is treated as a group, and the collapse memory is
     * stored under this key.
     */
    private fun onUserGroupToggle(key: String, expanded: Boolean): CoreResult {
        if (internalKey(key)) return internalFlow(key, "core.UserGroupToggle")
        val snap = world.snapshot(key)
        if (snap != null && !isSummaryRow(snap)) return userArrowSingle(snap, "core.UserGroupToggle")
        return rememberGroup(key, expanded, "core.UserGroupToggle")
    }

    /**
     * A heads-up going down is handled exactly like HudEnd. Going up creates or reuses a lifecycle
     * in the SHOWN phase, even with no snapshot, in which case it uses null package and group and
     * a when of 0.
     */
    private fun onHeadsUp(key: String, up: Boolean): CoreResult {
        if (internalKey(key)) return internalFlow(key, "core.HeadsUp")

        if (!up) {
            return onHudEnd(key)
        }

        val snap = world.snapshot(key)
        val lifecycle = snap?.let { huds.offer(key, it.pkg, it.groupKey, it.whenMillis, HudPhase.SHOWN) }
            ?: huds.offer(key, null, null, 0L, HudPhase.SHOWN)
        lifecycle.markShown()

        // Expands only a pinned row that passes the same checks as onPinnedTrue, apart from
        // ownership.
        if (snap != null && snap.isPinned && hudExpandAllowed(snap)) {
            // If this engine already expanded the row, or the row is already expanded while
            // pinned, a second arrow write is avoided.
            if (lifecycle.expandedByUs || snap.expandedWhenPinned) {
                return result(
                    CoreDecision.ALREADY_EXPANDED,
                    "already-pinned",
                    "core.HeadsUp",
                    "hud already pinned-expanded key=$key",
                )
            }
            // Set before returning, so a following Pinned(true) for this key reports
            // already-pinned.
            lifecycle.expandedByUs = true
            return result(
                CoreDecision.EXPAND,
                "hud-pinned-0ms",
                "core.HeadsUp",
                "hud expand pinned age=0 key=$key fallback=setHeadsUp",
                listOf(hudArrowWrite(snap)),
            )
        }

        return result(
            CoreDecision.ALLOW,
            "headsup",
            "core.HeadsUp",
            "headsup up key=$key lifecycle=${lifecycle.phase}",
        )
    }

    private fun onPinned(key: String, pinned: Boolean): CoreResult {
        if (internalKey(key)) return internalFlow(key, "core.Pinned")
        return if (pinned) onPinnedTrue(key) else onPinnedFalse(key)
    }

    /**
     * The checks run in a fixed order, and the first failure becomes the skip token: preferences
     * and keyguard, then dozing, then summary, then a missing arrow.
     */
    private fun onPinnedTrue(key: String): CoreResult {
        val snap = world.snapshot(key) ?: return skip("no-snapshot", "core.Pinned", key)
        hudBlockReason(snap)?.let { return skip(it, "core.Pinned", key) }
        if (snap.isDozing) return skip("dozing", "core.Pinned", key)
        if (isSummaryRow(snap)) return skip("summary", "core.Pinned", key)
        if (!snap.arrowPresent) return skip("no-arrow", "core.Pinned", key)

        val lifecycle = huds.get(key)
        // Owner means this key has an active lifecycle, or no HUD is active and this row is the
        // newest of its group. Example: older A and newest B in one group with no active HUD, then
        // pinning A skips as not-hud-owner while pinning B expands.
        val ownerOk = (lifecycle?.isActive == true) || (!huds.anyActive() && state.isNewest(snap.pkg, snap.groupKey, snap.key))
        if (!ownerOk) return skip("not-hud-owner", "core.Pinned", key)
        if (snap.expandedWhenPinned || lifecycle?.expandedByUs == true) {
            return result(
                CoreDecision.ALREADY_EXPANDED,
                "already-pinned",
                "core.Pinned",
                "hud already pinned-expanded key=$key",
            )
        }
        // Creates a SHOWN lifecycle when none exists, so the expandedByUs flag has somewhere to
        // live for the unpin cleanup.
        val life = lifecycle ?: huds.offer(key, snap.pkg, snap.groupKey, snap.whenMillis, HudPhase.SHOWN)
        life.expandedByUs = true
        return result(
            CoreDecision.EXPAND,
            "hud-pinned-0ms",
            "core.Pinned",
            "hud expand pinned age=0 key=$key",
            listOf(hudArrowWrite(snap)),
        )
    }

    /**
     * Clears the pinned-expanded flag only for a row this engine expanded, only once per
     * lifecycle, and only while the snapshot still shows the flag set. The lifecycle is then
     * ended.
     */
    private fun onPinnedFalse(key: String): CoreResult {
        val snap = world.snapshot(key)
        val lifecycle = huds.get(key)
        if (lifecycle != null && lifecycle.expandedByUs && !lifecycle.clearedPinned && snap?.expandedWhenPinned == true) {
            lifecycle.clearedPinned = true
            huds.end(key)
            return result(
                CoreDecision.UNPINNED,
                "clear-pinned",
                "core.Pinned",
                "clear mExpandedWhenPinned before unpin key=$key",
                listOf(CoreWrite(CoreSurface.HUD, key, "expandedWhenPinned", false, "core.hud.clearPinned")),
            )
        }
        // Any other unpin leaves the lifecycle alone and writes nothing.
        return result(
            CoreDecision.UNPINNED,
            "unpin",
            "core.Pinned",
            "pinned=false key=$key clear=none",
        )
    }

    /**
     * Decides whether a heads-up entry is shown as is, swapped for a fresher sibling, or vetoed. A
     * missing snapshot or a blocking preference gives a plain ALLOW with no writes.
     */
    private fun onHudOffer(key: String): CoreResult {
        if (internalKey(key)) return internalFlow(key, "core.HudOffer")
        val snap = world.snapshot(key) ?: return result(
            CoreDecision.ALLOW,
            "no-snapshot",
            "core.HudOffer",
            "hud stock key=$key snapshot=missing",
        )
        hudBlockReason(snap)?.let { return result(CoreDecision.ALLOW, it, "core.HudOffer", "hud stock key=$key reason=$it writes=none") }

        val summary = isSummaryRow(snap)
        // A known child is group-keyed and confirmed grouped, either by a live summary in its
        // package or by the pipeline.
        val knownChild = snap.groupKey != null && looksGroupKeyed(snap) &&
            (snap.pkgHasLiveSummary || snap.pipelineGrouped == true)

        // Standalone rows are always allowed and get a lifecycle. This offer uses the default
        // phase, unlike the SHOWN phase used by HeadsUp and Pinned.
        if (!summary && !knownChild) {
            huds.offer(snap.key, snap.pkg, snap.groupKey, snap.whenMillis)
            return result(
                CoreDecision.ALLOW,
                "hud-standalone",
                "core.HudOffer",
                "v2 HUD allow standalone key=${snap.key} when=${snap.whenMillis}",
            )
        }

        // A child inside the freshness window is allowed like a standalone row.
        if (!summary && isFresh(snap.whenMillis)) {
            huds.offer(snap.key, snap.pkg, snap.groupKey, snap.whenMillis)
            return result(
                CoreDecision.ALLOW,
                "hud-fresh",
                "core.HudOffer",
                "v2 HUD allow fresh key=${snap.key} when=${snap.whenMillis} age=${ageOf(snap.whenMillis)}",
            )
        }

        // For a stale child or a summary, a different newest row of the same package and group
        // takes the heads-up slot if that row is a fresh non-summary. Freshness is judged by the
        // when recorded in state.
        val newest = state.newest(snap.pkg, snap.groupKey)
        if (newest != null && newest.key != snap.key) {
            val newestSnap = world.snapshot(newest.key)
            if (newestSnap != null && !isSummaryRow(newestSnap) && isFresh(newest.whenMillis)) {
                // The stale row's lifecycle is dropped before the replacement's is offered, so the
                // two never overlap.
                huds.remove(snap.key)
                huds.offer(newestSnap.key, newestSnap.pkg, newestSnap.groupKey, newest.whenMillis)
                return result(
                    CoreDecision.REPLACE,
                    "replace stale",
                    "core.HudOffer",
                    "v2 HUD replace stale key=${snap.key} fresh=${newestSnap.key} when=${newest.whenMillis} age=${ageOf(newest.whenMillis)}",
                    listOf(CoreWrite(CoreSurface.HUD, snap.key, "replaceEntry", newestSnap.key, "core.hud.replace")),
                )
            }
        }

        // A summary with no fresh replacement passes unchanged.
        if (summary) {
            return result(
                CoreDecision.ALLOW,
                "hud-summary-stock",
                "core.HudOffer",
                "v2 HUD allow summary stock key=${snap.key} when=${snap.whenMillis} writes=none",
            )
        }

        // Example: a known child posted 120000 ms ago with no fresher sibling has an age over
        // FRESH_AFTER_MS, so it is vetoed.
        return result(
            CoreDecision.VETO,
            "hud-stale",
            "core.HudOffer",
            "v2 HUD veto stale key=${snap.key} when=${snap.whenMillis} age=${ageOf(snap.whenMillis)}",
        )
    }

    /**
     * Uses the same one-time clear condition as onPinnedFalse. In both branches the lifecycle is
     * ended, but only the clearing branch carries a write.
     */
    private fun onHudEnd(key: String): CoreResult {
        if (internalKey(key)) return internalFlow(key, "core.HudEnd")
        val snap = world.snapshot(key)
        val lifecycle = huds.get(key)
        if (lifecycle != null && lifecycle.expandedByUs && !lifecycle.clearedPinned && snap?.expandedWhenPinned == true) {
            lifecycle.clearedPinned = true
            huds.end(key)
            return result(
                CoreDecision.UNPINNED,
                "hud-end-clear",
                "core.HudEnd",
                "hud end clears mExpandedWhenPinned key=$key",
                listOf(CoreWrite(CoreSurface.HUD, key, "expandedWhenPinned", false, "core.hud.clearPinned")),
            )
        }
        huds.end(key)
        return result(
            CoreDecision.CANCELLED,
            "hud-end",
            "core.HudEnd",
            "hud end key=$key clear=none",
        )
    }

    /**
     * Only observes the reset and never writes. The result tells whether the row still shows as
     * expanded.
     */
    private fun onResetUserExpansion(key: String): CoreResult {
        if (internalKey(key)) return internalFlow(key, "core.ResetUserExpansion")
        val snap = world.snapshot(key) ?: return skip("no-snapshot", "core.ResetUserExpansion", key)
        return if (snap.expandedUngated) {
            result(
                CoreDecision.ALREADY_EXPANDED,
                "reset",
                "core.ResetUserExpansion",
                "reset observed key=$key expanded=true writes=none",
            )
        } else {
            skip("reset", "core.ResetUserExpansion", key)
        }
    }

    /**
     * Opens, at the start of a shade session, every eligible collapsed summary not yet opened this
     * session. It also expands children of already-open groups that have pending new content.
     */
    private fun onSessionStart(reason: String): CoreResult {
        val started = state.beginSession()
        // While any HUD is active, all group opening waits, though the session itself has already
        // begun.
        if (huds.anyActive()) {
            return result(
                CoreDecision.DEFER,
                "expand-group-hud",
                "core.SessionStart",
                "defer expand-group-hud reason=$reason started=$started writes=none",
            )
        }
        val summaries = world.summaries()
        val writes = ArrayList<CoreWrite>()
        var openedGroups = 0
        for (summary in summaries) {
            // Skips summaries on keyguard, summaries without children yet, and all summaries when
            // parent expansion is off.
            if (summary.onKeyguard || !summary.isSummaryWithChildren || !prefs.groupParentsEnabled) continue
            if (state.isGroupCollapsedByUser(summary.key)) continue
            // An already-open group counts as opened this session. Its children are expanded only
            // if new content arrived since the group was last handled.
            if (summary.groupExpanded) {
                state.markOpenedThisSession(summary.key)
                if (state.hasPendingNewContent(summary.key)) {
                    state.clearPendingNewContent(summary.key)
                    if (prefs.groupChildrenEnabled) writes.addAll(expandEligibleChildren(summary.key))
                }
            } else if (!state.wasOpenedThisSession(summary.key)) {
                // A closed group that was already opened this session stays closed here.
                writes.addAll(groupOpenWrites(summary))
                openedGroups++
                state.markOpenedThisSession(summary.key)
                state.clearPendingNewContent(summary.key)
            }
        }
        // The decision counts only groups actually opened. Example: one open group with pending
        // content and two eligible children gives writes=2 but NOOP with session-already.
        return result(
            if (openedGroups > 0) CoreDecision.EXPAND_GROUP else CoreDecision.NOOP,
            if (openedGroups > 0) "session-open" else "session-already",
            "core.SessionStart",
            "session start reason=$reason started=$started groups=$openedGroups writes=${writes.size}",
            writes,
        )
    }

    /**
     * Handles a summary row from the shade or cold paths. It checks keyguard first, then lazily
     * starts a session, then applies the readiness, preference and user-collapse guards.
     */
    private fun summaryFlow(snap: RowSnapshot, source: String): CoreResult {
        if (snap.onKeyguard) return skip("grouponkeyguard", source, snap.key)
        // The session starts before the guards below, so a summary that is then skipped can still
        // open a session.
        val sessionText = if (!state.isSessionOpen()) {
            state.startSession()
            " session=started"
        } else {
            ""
        }
        if (!snap.isSummaryWithChildren) return skip("groupnotready", source, snap.key)
        if (!prefs.groupParentsEnabled) return skip("groupparentsoff", source, snap.key)
        if (state.isGroupCollapsedByUser(snap.key)) return skip("usercollapsed", source, snap.key)

        val pending = state.hasPendingNewContent(snap.key)
        // An open group is marked opened. Its children are expanded only when new content is
        // pending, and that flag is cleared so it happens once.
        if (snap.groupExpanded) {
            state.markOpenedThisSession(snap.key)
            if (!pending) {
                return result(
                    CoreDecision.ALREADY_EXPANDED,
                    "already-expanded",
                    source,
                    "group already open key=${snap.key} no-new-content$sessionText",
                )
            }
            state.clearPendingNewContent(snap.key)
            val children = if (prefs.groupChildrenEnabled) expandEligibleChildren(snap.key) else emptyList()
            return result(
                CoreDecision.ALREADY_EXPANDED,
                "already-expanded-new",
                source,
                "group already open key=${snap.key} new-content children=${children.size}$sessionText",
                children,
            )
        }
        // A closed group already opened this session is not reopened. In this class, only
        // markNewContent calls allowGroupOpenAgain for the group.
        if (state.wasOpenedThisSession(snap.key)) {
            return result(
                CoreDecision.SKIP,
                "already-opened-session",
                source,
                "group closed key=${snap.key} already-opened-session$sessionText",
            )
        }
        // Opening waits for active HUDs. Nothing is marked opened, so a later event can still open
        // the group.
        if (huds.anyActive()) return defer("expand-group-hud", source, snap.key)

        val writes = groupOpenWrites(snap)
        state.markOpenedThisSession(snap.key)
        state.clearPendingNewContent(snap.key)
        return result(
            CoreDecision.EXPAND_GROUP,
            "group-open",
            source,
            "open group key=${snap.key} children=${writes.count { it.source == "core.group-child" }} reselect=${writes.count { it.property == "reselectLayout" }}$sessionText",
            writes,
        )
    }

    /**
     * Handles a child inside an expanded group. With child expansion turned off, it collapses a
     * user-visible expanded child once. Otherwise it asks ExpandPolicy.
     */
    private fun childFlow(snap: RowSnapshot, facts: RowFacts, source: String): CoreResult {
        if (snap.onKeyguard) return skip("groupchild", source, snap.key)
        if (!snap.groupExpanded) return skip("groupchild", source, snap.key)
        if (!prefs.groupChildrenEnabled) {
            // A child already collapsed by this engine is left alone until markNewContent clears
            // the mark.
            if (!snap.expandedUngated || state.wasChildCollapsed(snap.key)) return skip("groupchild", source, snap.key)
            // Collapsing waits while the child is heads-up, pinned or HUD-active.
            if (snap.isHeadsUp || snap.isPinned || huds.isActive(snap.key)) return defer("collapse-hud", source, snap.key)
            state.markChildCollapsed(snap.key)
            return result(
                CoreDecision.COLLAPSE,
                "groupchild",
                source,
                "collapse child key=${snap.key} userExpansion=false",
                listOf(CoreWrite(CoreSurface.SHADE, snap.key, "userExpansion", false, "core.shade.collapse")),
            )
        }

        // The policy's group outcomes make no sense for a child and are reported as groupchild
        // skips.
        return when (val decision = ExpandPolicy.decide(facts, prefs, false)) {
            Decision.Expand -> result(
                CoreDecision.EXPAND,
                "groupchild-expand",
                source,
                "expand group child key=${snap.key} when=${snap.whenMillis}",
                listOf(CoreWrite(CoreSurface.SHADE, snap.key, "isSystemExpanded", true, "core.shade")),
            )
            Decision.AlreadyExpanded -> result(CoreDecision.ALREADY_EXPANDED, "already-expanded", source, "already expanded group child key=${snap.key}")
            is Decision.Skip -> skip(token(decision.why), source, snap.key)
            Decision.ExpandGroup -> skip("groupchild", source, snap.key)
            Decision.Collapse -> skip("groupchild", source, snap.key)
        }
    }

    /**
     * Asks the policy about a lone row and turns Expand into a shade system-expanded write.
     */
    private fun singleFlow(snap: RowSnapshot, facts: RowFacts, source: String): CoreResult {
        return when (val decision = ExpandPolicy.decide(facts, prefs, false)) {
            Decision.Expand -> result(
                CoreDecision.EXPAND,
                "shade-single",
                source,
                "expand single key=${snap.key} when=${snap.whenMillis}",
                listOf(CoreWrite(CoreSurface.SHADE, snap.key, "isSystemExpanded", true, "core.shade")),
            )
            Decision.AlreadyExpanded -> result(CoreDecision.ALREADY_EXPANDED, "already-expanded", source, "already expanded key=${snap.key}")
            is Decision.Skip -> skip(token(decision.why), source, snap.key)
            Decision.ExpandGroup -> skip("groupnotready", source, snap.key)
            Decision.Collapse -> skip("groupchild", source, snap.key)
        }
    }

    /**
     * Routing order for Update and Attach: summaries first, then keyguard, which never produces
     * writes here, then real children, then the newest check, then group forming, then the
     * single-row policy.
     */
    private fun coldTrigger(snap: RowSnapshot, source: String): CoreResult {
        val facts = toFacts(snap)
        if (isSummaryRow(snap)) return summaryFlow(snap, source)
        val actualChild = isActualGroupChild(snap, facts)
        if (snap.onKeyguard) {
            if (actualChild) return skip("groupchild", source, snap.key)
            // On keyguard, only the FeatureOff and PkgExcluded policy skips keep their own tokens.
            // Every other outcome, including Expand, is reported as keyguard, since lockscreen
            // expansion happens in onSystemIsExpanded.
            return when (val decision = ExpandPolicy.decide(facts, prefs, false)) {
                is Decision.Skip -> when (decision.why) {
                    Decision.Reason.FeatureOff -> skip("featureoff", source, snap.key)
                    Decision.Reason.PkgExcluded -> skip("pkgexcluded", source, snap.key)
                    else -> skip("keyguard", source, snap.key)
                }
                else -> skip("keyguard", source, snap.key)
            }
        }
        if (actualChild && !isGroupForming(snap)) return childFlow(snap, facts, source)
        // Older rows are deferred rather than skipped, so a later event can still expand them once
        // they become newest.
        if (!state.isNewest(snap.pkg, snap.groupKey, snap.key)) return defer("not-newest", source, snap.key)
        // Checked after the newest check, so a group-forming row that is newest still waits for
        // its group to settle.
        if (isGroupForming(snap)) return defer("group-forming", source, snap.key)
        return singleFlow(snap, facts, source)
    }

    /**
     * Never writes. The decision only reports whether the snapshot shows the row as expanded after
     * the user's action. A null snapshot logs an empty key.
     */
    private fun userArrowSingle(snap: RowSnapshot?, source: String): CoreResult {
        if (snap == null) return noop("no-snapshot", source, "")
        return if (snap.expandedUngated) {
            result(
                CoreDecision.EXPAND,
                "user-arrow",
                source,
                "user arrow key=${snap.key} expanded=true writes=none",
            )
        } else {
            noop("user-arrow", source, snap.key)
        }
    }

    /**
     * Write order: the group flag first, then child expansions when enabled, then layout reselects
     * for every child.
     */
    private fun groupOpenWrites(snap: RowSnapshot): List<CoreWrite> = buildList {
        add(CoreWrite(CoreSurface.GROUP, snap.key, "groupExpanded", true, "core.group"))
        if (prefs.groupChildrenEnabled) addAll(expandEligibleChildren(snap.key))
        addAll(reselectChildren(snap.key))
    }

    /**
     * Child expansion writes for a summary. Each child key is used once, and the summary itself,
     * internal rows, nested summaries, keyguard or HUD rows, and already-expanded rows are left
     * out. Example: children A, A and an expanded B give one write, for A.
     */
    private fun expandEligibleChildren(summaryKey: String): List<CoreWrite> {
        val out = ArrayList<CoreWrite>()
        val seen = HashSet<String>()
        for (child in world.childrenOf(summaryKey)) {
            if (child.key == summaryKey || !seen.add(child.key)) continue
            if (internalKey(child.key) || isSummaryRow(child) || child.onKeyguard || child.isHeadsUp || child.isPinned) continue
            if (child.expandedUngated) continue
            out.add(CoreWrite(CoreSurface.SHADE, child.key, "isSystemExpanded", true, "core.group-child"))
        }
        return out
    }

    /**
     * Unlike expandEligibleChildren, this includes expanded, heads-up and keyguard children. Only
     * duplicates, the summary itself, internal rows and summaries are left out.
     */
    private fun reselectChildren(summaryKey: String): List<CoreWrite> {
        val out = ArrayList<CoreWrite>()
        val seen = HashSet<String>()
        for (child in world.childrenOf(summaryKey)) {
            if (child.key == summaryKey || !seen.add(child.key)) continue
            if (internalKey(child.key) || isSummaryRow(child)) continue
            out.add(CoreWrite(CoreSurface.SHADE, child.key, "reselectLayout", true, "core.group.childLayout"))
        }
        return out
    }

    private fun hudArrowWrite(snap: RowSnapshot): CoreWrite =
        CoreWrite(CoreSurface.HUD, snap.key, "arrowExpand", true, "core.hud.arrow")

    /**
     * Stores collapsed as the opposite of expanded and mirrors it in a STATE write. summaryFlow
     * and onSessionStart skip a collapsed group until markNewContent clears the mark.
     */
    private fun rememberGroup(summaryKey: String, expanded: Boolean, source: String): CoreResult {
        val userCollapsed = !expanded
        state.setGroupCollapsedByUser(summaryKey, userCollapsed)
        return result(
            CoreDecision.GROUP_MEMORY,
            "group-memory",
            source,
            "group memory key=$summaryKey collapsed=$userCollapsed",
            listOf(CoreWrite(CoreSurface.STATE, summaryKey, "groupCollapsedByUser", userCollapsed, "core.state")),
        )
    }

    private fun markNewContent(snap: RowSnapshot) {
        // A summary is its own group. Any other row uses its summary's key from CoreWorld. With no
        // summary, only the child-collapse mark is cleared.
        val groupKey = if (isSummaryRow(snap)) snap.key else world.summaryKeyOf(snap.key)
        if (groupKey != null) {
            // New content makes the group pending, forgets the user's collapse, and lets it be
            // opened again this session.
            state.setPendingNewContent(groupKey)
            state.clearGroupCollapsedByUser(groupKey)
            state.allowGroupOpenAgain(groupKey)
        }
        state.clearChildCollapsed(snap.key)
    }

    private fun skip(reason: String, source: String, key: String): CoreResult =
        result(CoreDecision.SKIP, reason, source, "skip reason=$reason key=$key")

    private fun defer(reason: String, source: String, key: String): CoreResult =
        result(CoreDecision.DEFER, reason, source, "defer $reason key=$key")

    private fun noop(reason: String, source: String, key: String): CoreResult =
        result(CoreDecision.NOOP, reason, source, "noop reason=$reason key=$key writes=none")

    /**
     * All results funnel through here. The writes default to empty, so only callers that pass a
     * list produce writes.
     */
    private fun result(
        decision: CoreDecision,
        reason: String,
        source: String,
        logLine: String,
        writes: List<CoreWrite> = emptyList(),
    ): CoreResult = CoreResult(decision, reason, source, logLine, writes)

    /**
     * Either flag makes a row a summary, whether an auto-group summary or one that already has
     * children.
     */
    private fun isSummaryRow(snap: RowSnapshot): Boolean =
        snap.isGroupSummary || snap.isSummaryWithChildren

    /**
     * A null pipelineGrouped counts as grouped. Only an explicit false needs a live summary in the
     * package. Example: pipelineGrouped=false with no live summary means the row is not treated as
     * a child.
     */
    private fun isActualGroupChild(snap: RowSnapshot, facts: RowFacts): Boolean =
        !isSummaryRow(snap) && facts.isGroupChild && (snap.pipelineGrouped != false || snap.pkgHasLiveSummary)

    /**
     * Group-keyed, but neither a live summary nor the pipeline confirms the group yet.
     */
    private fun isGroupForming(snap: RowSnapshot): Boolean =
        !isSummaryRow(snap) &&
            looksGroupKeyed(snap) &&
            snap.pkgHasLiveSummary != true &&
            snap.pipelineGrouped != true

    /**
     * Repeats onPinnedTrue's eligibility checks without the ownership test.
     */
    private fun hudExpandAllowed(snap: RowSnapshot): Boolean =
        hudBlockReason(snap) == null && !snap.isDozing && !isSummaryRow(snap) && snap.arrowPresent

    /**
     * The order of the checks decides the token: preferences first, then package exclusion, then
     * keyguard.
     */
    private fun hudBlockReason(snap: RowSnapshot): String? = when {
        !prefs.headsupEnabled || prefs.headsupHooksDisabled -> "featureoff"
        snap.pkg != null && snap.pkg in prefs.excludedApps -> "pkgexcluded"
        snap.onKeyguard -> "keyguard"
        else -> null
    }

    // Fresh means posted at most FRESH_BEFORE_MS in the future and at most FRESH_AFTER_MS ago.
    private fun isFresh(whenMillis: Long): Boolean {
        // A when of zero or less counts as unknown and is never fresh.
        if (whenMillis <= 0L) return false
        val age = ageOf(whenMillis)
        // Example: with now=100000, a when of 103000 gives age -3000, which is fresh. A when of
        // 30000 gives age 70000, which is stale.
        return age in -FRESH_BEFORE_MS..FRESH_AFTER_MS
    }

    /**
     * Wall-clock difference. A positive value means the row was posted in the past.
     */
    private fun ageOf(whenMillis: Long): Long = world.wallNow() - whenMillis

    private fun looksGroupKeyed(snap: RowSnapshot): Boolean {
        val key = snap.groupKey ?: return false
        // A plain substring test anywhere in the group key. A null group key is never group-keyed.
        return key.contains("g:") || key.contains("c:")
    }

    // Marks group keys of packages with a live summary so the policy treats them as grouped.
    private fun policyGroupKey(snap: RowSnapshot): String? {
        val base = snap.groupKey ?: return null
        // The suffix is added only when absent, so calling this on an already-marked key does not
        // stack it.
        return if (snap.pkgHasLiveSummary == true && looksGroupKeyed(snap) && !base.contains("|g:")) {
            "$base|g:"
        } else {
            base
        }
    }

    /**
     * Internal rows are skipped by every per-key handler and by both child-write builders.
     */
    private fun internalKey(key: String): Boolean = key.startsWith(INTERNAL_KEY_PREFIX)

    private fun internalFlow(key: String, source: String): CoreResult = skip("internal", source, key)

    /**
     * Uses Locale.ROOT so tokens don't change with the device locale. For example, FeatureOff
     * gives featureoff, which matches the literal tokens used elsewhere in this class.
     */
    private fun token(reason: Decision.Reason): String =
        reason.name.lowercase(Locale.ROOT)

    /**
     * isGroupSummary comes from isSummaryWithChildren and isAutoGroupSummary from isGroupSummary.
     * The group key is the policy-adjusted one, and both collapse fields come from RowState rather
     * than the snapshot.
     */
    private fun toFacts(snap: RowSnapshot): RowFacts = RowFacts(
        key = snap.key,
        pkg = snap.pkg,
        groupKey = policyGroupKey(snap),
        onKeyguard = snap.onKeyguard,
        isHeadsUp = snap.isHeadsUp,
        isPinned = snap.isPinned,
        isGroupChild = snap.isChildInGroup,
        isGroupSummary = snap.isSummaryWithChildren,
        isAutoGroupSummary = snap.isGroupSummary,
        expandedByUser = snap.expandedUngated,
        hasUserChangedExpansion = snap.hasUserChangedExpansion,
        userChangedExpansion = snap.userExpanded,
        groupUserExpanded = snap.groupExpanded,
        groupCollapsedByUser = state.isGroupCollapsedByUser(snap.key),
        childCollapsedByUser = state.wasChildCollapsed(snap.key),
        pipelineGrouped = snap.pipelineGrouped,
        pkgHasLiveSummary = snap.pkgHasLiveSummary,
    )

    private companion object {
        const val INTERNAL_KEY_PREFIX = "-2|"
        // The freshness window around now: up to 5 s in the future and up to 60 s in the past.
        const val FRESH_BEFORE_MS = 5_000L
        const val FRESH_AFTER_MS = 60_000L
    }
}
