/*
 * Shortcut record: owning package, shortcut id, display label and app name.
 */
package io.github.gartano.autoexpand

data class ZonesTabShortcutEntry(
    val packageName: String,
    val shortcutId: String,
    val label: String,
    val appName: String,
) {
    override fun toString(): String =
        "ShortcutEntry(packageName=$packageName, shortcutId=$shortcutId, label=$label, appName=$appName)"
}
