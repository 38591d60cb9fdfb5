/*
 * The Snapper's crop overlay: shows the captured shot and holds the crop rectangle the user drags
 * out. Confirm, cancel and reset are handed to the service (CropAction).
 */
package io.github.gartano.autoexpand

import android.content.Context
import android.graphics.Bitmap
import android.graphics.Rect
import android.widget.ImageView

class SnapCropView(context: Context, val shot: Bitmap) : ImageView(context) {
    /** The crop in the shot's pixels; reset selects the whole shot. */
    val crop = Rect(0, 0, shot.width, shot.height)
    var onConfirm: (() -> Unit)? = null
    var onCancel: (() -> Unit)? = null

    init { setImageBitmap(shot) }

    fun reset() = crop.set(0, 0, shot.width, shot.height)
}
