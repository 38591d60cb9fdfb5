package io.github.gartano.autoexpand.report

/** What one auto-report pulse did. */
data class PulseResult(
    val action: PulseAction,
    val problems: Int = 0,
    val triggers: Int = 0,
    val detail: String = ""
) {
    /** One line for the diagnostic log. */
    fun logLine(): String =
        "auto report pulse: action=$action problems=$problems triggers=$triggers detail=$detail"
}
