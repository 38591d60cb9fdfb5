/*
 * The Snapper's floating shot: the crop shown small over the screen until an action
 * (SnapperAction) is taken on it, or it is dropped on the trash zone. A drag moves it with the
 * finger; when it is let go, onMove runs (through ViewCallbackRunnable) with the drop point in
 * dragX/dragY.
 */
package io.github.gartano.autoexpand

import android.content.Context
import android.graphics.Bitmap
import android.view.MotionEvent
import android.view.ViewConfiguration
import android.view.WindowManager
import android.widget.ImageView
import kotlin.math.abs

class SnapFloatView(context: Context, val bitmap: Bitmap) : ImageView(context) {
    /** The screen point the shot was last dragged to. */
    var dragX = 0
    var dragY = 0
    var onMove: (() -> Any?)? = null
    private var dragging = false

    init { setImageBitmap(bitmap) }

    override fun onTouchEvent(event: MotionEvent): Boolean {
        val x = event.rawX.toInt()
        val y = event.rawY.toInt()
        when (event.actionMasked) {
            MotionEvent.ACTION_DOWN -> { dragging = false; dragX = x; dragY = y }
            MotionEvent.ACTION_MOVE -> if (dragging || abs(x - dragX) + abs(y - dragY) > ViewConfiguration.get(context).scaledTouchSlop) {
                if (!dragging) cancelLongPress()
                dragging = true; dragX = x; dragY = y
                (layoutParams as? WindowManager.LayoutParams)?.let {
                    it.x = x - width / 2; it.y = y - height / 2
                    context.getSystemService(WindowManager::class.java)!!.updateViewLayout(this, it)
                }
                return true
            }
            MotionEvent.ACTION_UP -> if (dragging) { dragging = false; onMove?.let { post(ViewCallbackRunnable(this, it, 0)) }; return true }
        }
        return super.onTouchEvent(event)
    }

    companion object {
        @JvmStatic fun runCallback(view: SnapFloatView, callback: () -> Any?) { callback() }

        /** Hides the view, then runs the callback. */
        @JvmStatic fun finishCallback(view: SnapFloatView, callback: () -> Any?) {
            view.visibility = GONE
            callback()
        }
    }
}
