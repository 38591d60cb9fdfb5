/*
 * Names the Lottie assets (under assets/lottie) that the home screen's rows animate.
 */
package io.github.gartano.autoexpand

object AppIcons {
    const val PulldownCurved = "bell.json"
    const val Snapper = "screenshot.json"
    const val RingShakeCurved = "tap.json"
    const val KeyboardCurved = "keyboard.json"
    const val CutSidebarCurved = "sliders.json"

    /** The asset that stands for a symbol name; only filled symbols have assets. */
    fun MaterialSymbols(name: String, Fill: Int = 0): String = when (name) {
        "favorite" -> "heart.json"
        "code" -> "star.json"
        else -> "$name.json"
    }
}
