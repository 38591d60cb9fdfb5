package io.github.gartano.autoexpand.hook.notif.diag

/**
 * Everything one diagnostics dump carries, captured as a single value. [generatedAtMs]
 * is wall-clock at capture.
 */
data class DiagSnapshot(
    val build: BuildFields,
    val runtime: RuntimeFields,
    val caps: List<CapsRow>,
    val hooks: List<HookStatRow>,
    val counters: List<CounterRow>,
    val decisions: List<DecisionRow>,
    val generatedAtMs: Long,
    val truncated: Boolean = false,
    val logs: List<DiagLogRow> = emptyList()
) {
    /** First capability row named [name], or null. */
    fun cap(name: String): CapsRow? = caps.firstOrNull { it.name == name }

    /** Counter row for ([surface], [property]), or null if none was recorded. */
    fun counter(surface: String, property: String): CounterRow? =
        counters.firstOrNull { it.surface == surface && it.property == property }

    /** Subset of [hooks] that recorded failures. */
    fun hookFailures(): List<HookStatRow> = hooks.filter { it.failures > 0 }

    /** Subset of [caps] that are required but missing. */
    fun missingRequired(): List<CapsRow> = caps.filter { it.required && !it.present }
}
