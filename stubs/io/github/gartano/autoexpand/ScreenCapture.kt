/*
 * Stand-in for the device's screen capture (a host part that can't run here): capture hands the
 * callback a bitmap made in code, the size of the display, painted with a few coloured bands so a
 * crop of it has something to show.
 */
package io.github.gartano.autoexpand

import android.content.Context
import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint

object ScreenCapture {
    fun capture(context: Context, onBitmap: (Bitmap) -> Unit) {
        val dm = context.resources.displayMetrics
        val bmp = Bitmap.createBitmap(dm.widthPixels.coerceAtLeast(1), dm.heightPixels.coerceAtLeast(1), Bitmap.Config.ARGB_8888)
        val canvas = Canvas(bmp)
        canvas.drawColor(Color.WHITE)
        val paint = Paint()
        listOf(Color.RED, Color.GREEN, Color.BLUE).forEachIndexed { i, c ->
            paint.color = c
            canvas.drawRect(0f, bmp.height * i / 3f, bmp.width.toFloat(), bmp.height * (i + 1) / 3f, paint)
        }
        onBitmap(bmp)
    }
}
