/*
 * The Snapper's edge button: a small overlay view at the set screen side ("snapper_button_side").
 * A tap starts a capture; with "snapper_double_tap" on, a double tap does.
 */
package io.github.gartano.autoexpand

import android.content.Context
import android.graphics.Color
import android.view.GestureDetector
import android.view.MotionEvent
import android.view.View

class SnapEdgeButton(context: Context, doubleTap: Boolean, onCapture: () -> Unit) : View(context) {
    private val detector = GestureDetector(context, object : GestureDetector.SimpleOnGestureListener() {
        override fun onDown(e: MotionEvent) = true
        override fun onSingleTapConfirmed(e: MotionEvent): Boolean { if (!doubleTap) onCapture(); return true }
        override fun onDoubleTap(e: MotionEvent): Boolean { if (doubleTap) onCapture(); return true }
    })

    init { setBackgroundColor(Color.argb(160, 255, 184, 107)) }

    override fun onTouchEvent(event: MotionEvent) = detector.onTouchEvent(event)
}
