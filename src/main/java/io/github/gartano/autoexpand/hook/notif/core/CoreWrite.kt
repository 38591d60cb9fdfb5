package io.github.gartano.autoexpand.hook.notif.core

/**
 * A recorded world mutation: set [property] of the row [key] on [surface] to [value].
 */
data class CoreWrite(
    val surface: CoreSurface,
    val key: String,
    val property: String,
    val value: Any?,
    val source: String,
)
