/*
 * One row as CoreWorld reports it at the moment of an event: identity, surface flags, group
 * flags and expansion flags, read-only. ExpandEngine reads it and turns it into RowFacts for the
 * policy.
 */
package io.github.gartano.autoexpand.hook.notif.core

data class RowSnapshot(
    val key: String,
    val pkg: String?,
    val groupKey: String?,
    val whenMillis: Long,
    val onKeyguard: Boolean = false,
    val isHeadsUp: Boolean = false,
    val isPinned: Boolean = false,
    val isDozing: Boolean = false,
    val isGroupSummary: Boolean = false,
    val isSummaryWithChildren: Boolean = false,
    val isChildInGroup: Boolean = false,
    val groupExpanded: Boolean = false,
    /** Expanded state of the row itself, not gated by keyguard. */
    val expandedUngated: Boolean = false,
    val userExpanded: Boolean = false,
    val hasUserChangedExpansion: Boolean = false,
    val expandedWhenPinned: Boolean = false,
    val arrowPresent: Boolean = false,
    /** Whether the notif pipeline places the row in a group; null when unknown. */
    val pipelineGrouped: Boolean? = null,
    val pkgHasLiveSummary: Boolean = false,
)
