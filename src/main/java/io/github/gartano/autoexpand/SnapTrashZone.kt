/*
 * The Snapper's trash zone: the area at the bottom of the screen onto which a floating shot is
 * dragged to drop it.
 */
package io.github.gartano.autoexpand

import android.content.Context
import android.graphics.Color
import android.graphics.Rect
import android.view.View

class SnapTrashZone(context: Context) : View(context) {
    init { setBackgroundColor(Color.argb(120, 220, 40, 40)) }

    /** Whether the screen point lies on the zone. */
    fun contains(x: Int, y: Int): Boolean {
        // The zone is a window of its own: its screen place, not its rect in that window.
        val p = IntArray(2)
        getLocationOnScreen(p)
        return Rect(p[0], p[1], p[0] + width, p[1] + height).contains(x, y)
    }
}
