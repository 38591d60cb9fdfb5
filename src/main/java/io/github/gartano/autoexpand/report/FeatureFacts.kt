package io.github.gartano.autoexpand.report

/**
 * Feature toggles as the module itself sees them, echoed into the report.
 *
 * All default to true except group children.
 */
data class FeatureFacts(
    val shadeEnabled: Boolean = true,
    val lockscreenEnabled: Boolean = true,
    val headsupEnabled: Boolean = true,
    val groupParentsEnabled: Boolean = true,
    val groupChildrenEnabled: Boolean = false,
)
