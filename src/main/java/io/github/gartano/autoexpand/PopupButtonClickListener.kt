/*
 * Forwards a button click in the clipboard popup to a KeyboardHook static handler. It passes the
 * fourteen captured values, in constructor order and without mode, followed by the clicked View.
 * The Ref holders are shared with the other popup callbacks, so changes the handler makes to the
 * flag, index or text are visible to them.
 */
package io.github.gartano.autoexpand

import android.content.Context
import android.inputmethodservice.InputMethodService
import android.view.View
import android.widget.LinearLayout
import android.widget.PopupWindow
import android.widget.ScrollView
import android.widget.TextView
import kotlin.jvm.internal.Ref

/**
 * Click listener shared by the undo and clear buttons; [mode] selects the handler.
 */
class PopupButtonClickListener(
    val flag: Ref.BooleanRef,
    val indexRef: Ref.IntRef,
    val scale: Float,
    val firstLabel: TextView,
    val hook: KeyboardHook,
    val secondLabel: TextView,
    val database: ClipboardDatabase,
    val textRef: Ref.ObjectRef<*>,
    val textView: TextView,
    val layout: LinearLayout,
    val context: Context,
    val scrollView: ScrollView,
    val service: InputMethodService,
    val popup: PopupWindow,
    val mode: Int,
) : View.OnClickListener {
    override fun onClick(v: View) {
        // Only 0 selects the first handler, and every other value, not just 1, selects the second.
        // Both handlers receive identical arguments, so mode is the only difference between the
        // two listeners.
        when (mode) {
            0 -> {
                KeyboardHook.onUndoClicked(flag, indexRef, scale, firstLabel, hook, secondLabel, database, textRef, textView, layout, context, scrollView, service, popup, v)
            }
            else -> {
                KeyboardHook.onClearClicked(flag, indexRef, scale, firstLabel, hook, secondLabel, database, textRef, textView, layout, context, scrollView, service, popup, v)
            }
        }
    }
}
