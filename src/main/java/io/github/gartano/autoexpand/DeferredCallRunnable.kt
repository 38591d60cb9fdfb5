/*
 * Holds a mode and four untyped argument slots so that one Runnable class can later make either of
 * two unrelated static calls, one on KeyboardHook and one on SnapperService.
 */
package io.github.gartano.autoexpand

import android.graphics.Bitmap
import android.view.View
import android.widget.PopupWindow
import kotlin.jvm.internal.Ref

/**
 * Runnable shared by two deferred calls; [mode] selects which one [run] makes.
 */
class DeferredCallRunnable(
    val mode: Int,
    val first: Any?,
    val second: Any?,
    val third: Any?,
    val fourth: Any?,
) : Runnable {
    @Suppress("UNCHECKED_CAST")
    override fun run() {
        // Mode 0 reads the slots as PopupWindow, View and two IntRef. Any other mode casts them
        // for runSnapperAction, and a mismatch throws ClassCastException only when run executes.
        when (mode) {
            0 -> {
                KeyboardHook.updatePopupPosition(first as PopupWindow, second as View, third as Ref.IntRef, fourth as Ref.IntRef)
            }
            else -> {
                SnapperService.runSnapperAction(first as SnapperAction, second as SnapperService, third as Bitmap, fourth as Function0<Unit>)
            }
        }
    }
}
