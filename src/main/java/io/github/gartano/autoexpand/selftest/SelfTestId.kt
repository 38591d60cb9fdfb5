/*
 * Lists every self-test with its wire name, display title, notification kind and wait time in
 * milliseconds. Tests need an unlocked device by default.
 */
package io.github.gartano.autoexpand.selftest

/**
 * waitMs ranges from 1,300 to 1,900 across the entries.
 */
enum class SelfTestId(
    val wire: String,
    val title: String,
    val notify: NotifyKind,
    val waitMs: Long,
    val requiresLocked: Boolean = false,
    val requiresUnlocked: Boolean = true,
) {
    HUD_SINGLE("hud-single", "HUD single expands at 0 ms", NotifyKind.BIG_TEXT, 1_300),
    HUD_UPDATE("hud-update", "HUD update on the same key", NotifyKind.UPDATE_SAME_KEY, 1_800),
    HUD_GROUP_SUMMARY_FIRST("hud-group-summary-first", "HUD group, summary posted first", NotifyKind.GROUP_SUMMARY_FIRST, 1_800),
    HUD_GROUP_CHILD_FIRST("hud-group-child-first", "HUD group, children posted first", NotifyKind.GROUP_CHILD_FIRST, 1_800),
    HUD_STALE_FRESH("hud-stale-fresh", "Stale sibling then fresh child", NotifyKind.STALE_THEN_FRESH, 1_900),
    HUD_WHEN_ZERO("hud-when-zero", "when=0 uses the post time", NotifyKind.WHEN_ZERO, 1_300),
    HUD_CANCEL("hud-cancel", "Cancel during the HUD", NotifyKind.CANCEL_DURING_HUD, 1_700),
    HUD_MESSAGING("hud-messaging", "Messaging HUD", NotifyKind.MESSAGING, 1_300),
    HUD_ONGOING("hud-ongoing", "Ongoing HUD", NotifyKind.ONGOING, 1_300),
    HUD_CUSTOM_VIEW("hud-custom-view", "Custom RemoteViews without an arrow", NotifyKind.CUSTOM_REMOTE_VIEWS, 1_300),
    SHADE_SINGLE("shade-single", "Shade single", NotifyKind.SILENT, 1_400),
    SHADE_GROUP("shade-group", "Shade group summary", NotifyKind.GROUP, 1_800),
    /**
     * Only this entry needs a locked device and does not need an unlocked one.
     */
    LOCKSCREEN_ROW("lockscreen-row", "Lock-screen row", NotifyKind.LOCKED_SINGLE, 1_300, requiresLocked = true, requiresUnlocked = false),
}
