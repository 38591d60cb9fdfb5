/*
 * The expand policy: from one row's facts and the module's prefs it decides whether the row is
 * expanded, is already expanded, should have its group opened instead, should be collapsed (a
 * group child while child expansion is off) or is skipped, with the reason.
 */
package io.github.gartano.autoexpand.hook.notif

/** What the policy decided for one row. */
sealed class Decision {
    object Expand : Decision()
    object AlreadyExpanded : Decision()
    object ExpandGroup : Decision()
    object Collapse : Decision()
    data class Skip(val why: Reason) : Decision()

    /**
     * Why a row is skipped. [clearsLockscreenToken] marks the reasons that revoke a lockscreen
     * allowance given to the row earlier.
     */
    enum class Reason(val clearsLockscreenToken: Boolean) {
        FeatureOff(true),
        PkgExcluded(true),
        UserCollapsed(true),
        GroupParentsOff(false),
        HeadsUp(false),
        Pinned(false),
    }
}

object ExpandPolicy {
    /**
     * Checks in order: the feature switch for the row's surface (heads-up when [forHeadsUp],
     * lockscreen on keyguard, else shade), the excluded apps, the group rules, heads-up/pinned
     * (left to the HUD path unless [forHeadsUp]), the user's own collapse, and the row's state.
     */
    fun decide(facts: RowFacts, prefs: PrefsFacts, forHeadsUp: Boolean): Decision {
        val enabled = when {
            forHeadsUp -> prefs.headsupEnabled && !prefs.headsupHooksDisabled
            facts.onKeyguard -> prefs.lockscreenEnabled
            else -> prefs.shadeEnabled
        }
        if (!enabled) return Decision.Skip(Decision.Reason.FeatureOff)
        if (facts.pkg != null && facts.pkg in prefs.excludedApps) return Decision.Skip(Decision.Reason.PkgExcluded)

        if (facts.isGroupSummary || facts.isAutoGroupSummary) {
            if (facts.groupCollapsedByUser) return Decision.Skip(Decision.Reason.UserCollapsed)
            if (!prefs.groupParentsEnabled) return Decision.Skip(Decision.Reason.GroupParentsOff)
            return if (facts.groupUserExpanded) Decision.AlreadyExpanded else Decision.ExpandGroup
        }
        if (facts.isGroupChild) {
            if (!prefs.groupChildrenEnabled) return Decision.Collapse
        } else if (facts.groupKey?.endsWith("|g:") == true) {
            // Grouped by a live summary but not yet a child: the group is what gets opened.
            return if (prefs.groupParentsEnabled) Decision.ExpandGroup else Decision.Skip(Decision.Reason.GroupParentsOff)
        }

        if (!forHeadsUp) {
            if (facts.isHeadsUp) return Decision.Skip(Decision.Reason.HeadsUp)
            if (facts.isPinned) return Decision.Skip(Decision.Reason.Pinned)
        }
        if (facts.childCollapsedByUser || (facts.hasUserChangedExpansion && !facts.userChangedExpansion)) {
            return Decision.Skip(Decision.Reason.UserCollapsed)
        }
        return if (facts.expandedByUser) Decision.AlreadyExpanded else Decision.Expand
    }
}
