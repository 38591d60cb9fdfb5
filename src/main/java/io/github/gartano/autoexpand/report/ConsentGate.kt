/*
 * Pure consent rules: a countdown gates the answer buttons, only UNANSWERED shows the prompt, only
 * YES enables automatic reports, and manual reports are allowed in any state.
 */
package io.github.gartano.autoexpand.report

object ConsentGate {

    const val COUNTDOWN_SECONDS: Int = 5

    fun remaining(elapsedSeconds: Int): Int {
        val left = COUNTDOWN_SECONDS - elapsedSeconds
        // Clamped to 0..5, so 2 elapsed gives 3 and 9 gives 0.
        return left.coerceIn(0, COUNTDOWN_SECONDS)
    }

    fun buttonsEnabled(elapsedSeconds: Int): Boolean = remaining(elapsedSeconds) == 0

    fun shouldShow(state: ConsentState): Boolean = state == ConsentState.UNANSWERED

    fun enabled(state: ConsentState): Boolean = state == ConsentState.YES

    fun answer(@Suppress("UNUSED_PARAMETER") current: ConsentState, allow: Boolean): ConsentState =
        if (allow) ConsentState.YES else ConsentState.NO

    fun manualAllowed(@Suppress("UNUSED_PARAMETER") state: ConsentState): Boolean = true
}
