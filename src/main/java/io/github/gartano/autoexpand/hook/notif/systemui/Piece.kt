/*
 * Records one named piece, whether it is required and present, and the names tried for it.
 */
package io.github.gartano.autoexpand.hook.notif.systemui

data class Piece(
    val name: String,
    val required: Boolean,
    val present: Boolean,
    val triedNames: List<String>,
)
