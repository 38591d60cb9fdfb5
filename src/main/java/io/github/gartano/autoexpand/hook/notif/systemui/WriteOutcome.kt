/*
 * Pairs a WriteStatus with a reason; each factory fixes the status, and only applied lets the
 * reason be left empty.
 */
package io.github.gartano.autoexpand.hook.notif.systemui

internal data class WriteOutcome(
    val status: WriteStatus,
    val reason: String = "",
) {
    companion object {
        fun applied(reason: String = "") = WriteOutcome(WriteStatus.APPLIED, reason)
        fun skipped(reason: String) = WriteOutcome(WriteStatus.SKIPPED, reason)
        fun failed(reason: String) = WriteOutcome(WriteStatus.FAILED, reason)
    }
}
