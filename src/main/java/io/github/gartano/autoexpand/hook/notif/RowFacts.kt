/*
 * The facts about one row that ExpandPolicy decides on, as ExpandEngine.toFacts builds them from
 * a RowSnapshot and the engine's own memory.
 */
package io.github.gartano.autoexpand.hook.notif

data class RowFacts(
    val key: String,
    val pkg: String?,
    /** Group key; ends in "|g:" when the package has a live summary (the row counts as grouped). */
    val groupKey: String?,
    val onKeyguard: Boolean,
    val isHeadsUp: Boolean,
    val isPinned: Boolean,
    val isGroupChild: Boolean,
    val isGroupSummary: Boolean,
    val isAutoGroupSummary: Boolean,
    val expandedByUser: Boolean,
    val hasUserChangedExpansion: Boolean,
    val userChangedExpansion: Boolean,
    val groupUserExpanded: Boolean,
    val groupCollapsedByUser: Boolean,
    val childCollapsedByUser: Boolean,
    val pipelineGrouped: Boolean?,
    val pkgHasLiveSummary: Boolean,
)
