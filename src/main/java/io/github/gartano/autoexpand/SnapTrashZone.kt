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
        val r = Rect()
        getGlobalVisibleRect(r)
        return r.contains(x, y)
    }
}
