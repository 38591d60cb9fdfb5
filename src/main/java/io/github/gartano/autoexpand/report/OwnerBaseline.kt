/*
 * Compares a diagnostic snapshot's discovered capabilities against a fixed expected set measured
 * on one device, but only for the oplus family on SDK 36 or later. Otherwise compare returns one
 * diff naming the device and the snapshot's family and SDK.
 */
package io.github.gartano.autoexpand.report

import io.github.gartano.autoexpand.hook.notif.diag.DiagSnapshot

/**
 * Expected-capability baseline for the measured device. Applies only to the oplus family on SDK 36 or later.
 */
object OwnerBaseline {
    /**
     * Also reported as the expected value in the device diff when the baseline does not apply.
     */
    const val NAME = "CPH2747 / OxygenOS 16.0.9.400"   // the ROM identity the baseline was measured on

    // Capability keys expected to be present on the measured device.
    val expectedCapabilities: Set<String> = linkedSetOf(
        "row", "expansionRead", "expansionWrite", "arrowField", "arrowOnClick",
        "setHeadsUp", "setPinnedStatus", "pinnedStatus", "expandedWhenPinnedField",
        "getIntrinsicHeight", "getPinnedHeadsUpHeight",
        "contentView", "calculateVisibleType", "selectLayout",
        "isPinned", "isChildInGroup", "isSummaryWithChildren",
        "isGroupExpanded", "onExpansionChanged", "groupExpansionManager", "setGroupExpanded",
        "showNotification", "onEntryAdded", "createHeadsUpEntry", "removeNotification",
        "childrenContainer", "addNotification", "addChildNotification", "messagingText",
        "oplusTouchHelper", "activityStarter",
        "groupEntrySummary", "entryGetParent", "entryKey", "entrySbn", "sbnKey",
        "sbnPackage", "sbnGroupKey", "sbnNotification", "sbnPostTime",
    )

    /**
     * Both conditions are needed; a non-oplus family or any SDK below 36 makes compare return the
     * single device entry and onMeasuredDevice return false.
     */
    fun applicable(snapshot: DiagSnapshot): Boolean =
        snapshot.runtime.family == "oplus" && snapshot.build.sdk >= 36

    /**
     * The divergences between the baseline and the snapshot's discovered capabilities.
     * Returns a single "device" entry when the baseline does not apply.
     */
    fun compare(snapshot: DiagSnapshot): List<BaselineDiff> {
        if (!applicable(snapshot)) {
            return listOf(BaselineDiff("device", NAME, "family=${snapshot.runtime.family} sdk=${snapshot.build.sdk}"))
        }
        // Only capabilities not reported present survive the filter, so the map never yields OK; a
        // null row becomes absent and a row with present false becomes MISSING.
        return expectedCapabilities
            .filter { snapshot.cap(it)?.present != true }
            .map {
                val row = snapshot.cap(it)
                BaselineDiff(it, "present", if (row == null) "absent" else if (row.present) "OK" else "MISSING")
            }
    }

    /** True when this snapshot comes from the measured device. */
    fun onMeasuredDevice(snapshot: DiagSnapshot): Boolean = applicable(snapshot) && snapshot.build.display.contains("CPH2747")
}
