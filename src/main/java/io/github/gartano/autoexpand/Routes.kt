/*
 * The feature keys that the home screen's rows navigate to; SettingsScreenContent shows the page
 * for each.
 */
package io.github.gartano.autoexpand

object Routes {
    const val SHADE = "notifications"
    const val SNAPPER = "snapper"
    const val SHAKE = "zones"
    const val KB = "keyboard"
    const val SYSTEM = "system"
    const val SETTINGS = "guide"
}
