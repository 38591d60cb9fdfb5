/*
 * Holds one mismatch: a named piece with expected and actual text.
 */
package io.github.gartano.autoexpand.report

data class BaselineDiff(
    val piece: String,
    val expected: String,
    val actual: String,
)
