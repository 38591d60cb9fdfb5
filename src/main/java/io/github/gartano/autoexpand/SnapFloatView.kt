/*
 * The Snapper's floating shot: the crop shown small over the screen until an action
 * (SnapperAction) is taken on it, or it is dropped on the trash zone.
 */
package io.github.gartano.autoexpand

import android.content.Context
import android.graphics.Bitmap
import android.widget.ImageView

class SnapFloatView(context: Context, val bitmap: Bitmap) : ImageView(context) {
    init { setImageBitmap(bitmap) }
}
