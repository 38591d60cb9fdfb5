/*
 * Kinds of notification a self-test can post, one for each test scenario.
 */
package io.github.gartano.autoexpand.selftest

enum class NotifyKind {
    BIG_TEXT,
    UPDATE_SAME_KEY,
    GROUP_SUMMARY_FIRST,
    GROUP_CHILD_FIRST,
    STALE_THEN_FRESH,
    WHEN_ZERO,
    CANCEL_DURING_HUD,
    MESSAGING,
    ONGOING,
    CUSTOM_REMOTE_VIEWS,
    SILENT,
    GROUP,
    LOCKED_SINGLE,
}
