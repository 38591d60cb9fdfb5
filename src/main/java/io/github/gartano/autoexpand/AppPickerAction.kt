/*
 * A click handler for one app row. It reads the zone key held in the picker state, records an
 * open_app action with the app's package, then clears that state.
 */
package io.github.gartano.autoexpand

import androidx.compose.runtime.MutableState

/** Applies the chosen open-app action to the zone the picker was opened for, then closes the picker. */
class AppPickerAction(
    private val onActionChange: (String, String, String) -> Unit,
    private val app: ZonesTabAppEntry,
    private val pickerState: MutableState<String?>,
) : () -> Unit {
    override fun invoke() {
        // A null key means no zone is pending, so the click does nothing.
        val zoneKey = pickerState.value ?: return
        onActionChange(zoneKey, "open_app", app.pkg)
        pickerState.value = null
    }
}
