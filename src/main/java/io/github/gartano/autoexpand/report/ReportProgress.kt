/*
 * Counts finished against total collection steps.
 */
package io.github.gartano.autoexpand.report

/** Determinate progress of the report collection. */
data class ReportProgress(
    val done: Int = 0,
    val total: Int = 0,
    val running: Boolean = false,
) {
    /**
     * Zero total gives 0; 3 of 4 gives 0.75.
     */
    val fraction: Float
        get() = if (total <= 0) 0f else (done / total.toFloat()).coerceIn(0f, 1f)
}
