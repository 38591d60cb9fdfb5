/*
 * Holds a notice message as Compose state, so any composable that reads it recomposes when it
 * changes.
 */
package io.github.gartano.autoexpand.ui.components

import androidx.compose.runtime.Stable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.setValue

/**
 * State for a transient notice; [show] sets the message and bumps the
 * generation counter.
 */
@Stable
class AppSnackbarState {
    var message: String? by mutableStateOf(null)
        private set
    /**
     * Increments on every show, so showing the same message again still changes observed state.
     */
    internal var generation: Int by mutableIntStateOf(0)
        private set

    fun show(msg: String) {
        message = msg
        generation += 1
    }

    fun dismiss() {
        // Clears only the message and leaves the generation at its current value.
        message = null
    }
}
