package io.github.gartano.autoexpand.hook.notif.diag

/**
 * Runtime header fields for the diagnostic export, kept in a small struct so
 * the call site stays readable.
 */
data class RuntimeFields(
    val family: String,
    val familyVia: String,
    val engineReady: Boolean,
    val runtimeReady: Boolean,
    val engineInstalled: Boolean,
    val logEnabled: Boolean,
    val rootEntry: String,
)
