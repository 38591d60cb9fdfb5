package io.github.gartano.autoexpand.hook.notif

// Snapshot of the notification-related preference values.
data class PrefsFacts(
    val shadeEnabled: Boolean,
    val lockscreenEnabled: Boolean,
    val excludedApps: Set<String>,
    val groupParentsEnabled: Boolean = false,
    val groupChildrenEnabled: Boolean = false,
    val headsupEnabled: Boolean = true,
    val headsupHooksDisabled: Boolean = false,
)
