/*
 * What the Snapper's floating shot (SnapFloatView) can do with the crop: copy it, keep it in the
 * history, or drop it (the trash zone).
 */
package io.github.gartano.autoexpand

enum class SnapperAction { COPY, SAVE, TRASH }
