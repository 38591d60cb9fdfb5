/*
 * Notification keys posted for a test, with the main keys and an optional group-summary key.
 */
package io.github.gartano.autoexpand.selftest

data class PostedNotification(
    val keys: List<String>,
    val primaryKeys: List<String>,
    val summaryKey: String? = null,
)
