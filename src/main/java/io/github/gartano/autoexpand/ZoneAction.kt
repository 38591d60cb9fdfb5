/*
 * The actions a tap zone gesture can run: each has the key stored in the zone prefs
 * ("zone_left_single_tap_action" and the like) and the label the page's dropdown shows. ALL is the
 * dropdown's list, in order.
 */
package io.github.gartano.autoexpand

data class ZoneAction(val key: String, val label: String) {
    companion object {
        const val NONE = "none"
        const val OPEN_APP = "open_app"
        const val LAUNCH_SHORTCUT = "launch_shortcut"
        const val HOME = "home"
        const val NOTIFICATIONS = "notifications"
        const val QUICK_SETTINGS = "quick_settings"

        val ALL = listOf(
            ZoneAction(NONE, "None"),
            ZoneAction(OPEN_APP, "Open app"),
            ZoneAction(LAUNCH_SHORTCUT, "Launch shortcut"),
            ZoneAction(HOME, "Home"),
            ZoneAction(NOTIFICATIONS, "Notifications"),
            ZoneAction(QUICK_SETTINGS, "Quick settings"),
        )

        fun labelOf(key: String): String = ALL.firstOrNull { it.key == key }?.label ?: ALL[0].label
    }
}
