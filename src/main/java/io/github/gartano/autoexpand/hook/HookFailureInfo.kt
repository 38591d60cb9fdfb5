package io.github.gartano.autoexpand.hook

/**
 * One row of SafeHooks' statistics: a failure kind (name, phase, exception class) with its count
 * and first and last times, or, with phase "bound", a hook's bind count.
 */
data class HookFailureInfo(
    val name: String,
    val phase: String,
    val exception: String,
    val count: Int,
    val firstAt: Long,
    val lastAt: Long,
)
