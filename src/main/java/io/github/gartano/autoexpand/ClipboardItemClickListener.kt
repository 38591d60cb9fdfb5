/*
 * Routes a click on a clipboard entry view to KeyboardHook.onClipboardItemClicked, passing the
 * thirteen captured values together with the View that was clicked, so the handler can tell which
 * entry was tapped.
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

class ClipboardItemClickListener(
    val database: ClipboardDatabase,
    val hook: KeyboardHook,
    val flag: Ref.BooleanRef,
    val textRef: Ref.ObjectRef<*>,
    val textView: TextView,
    val layout: LinearLayout,
    val context: Context,
    val indexRef: Ref.IntRef,
    val limit: Int,
    val scrollView: ScrollView,
    val scale: Float,
    val service: InputMethodService,
    val popup: PopupWindow
) : View.OnClickListener {
    /**
     * Arguments follow the static method's order, not the constructor's: indexRef and limit come
     * first, and the clicked view v comes last.
     */
    override fun onClick(v: View) {
        KeyboardHook.onClipboardItemClicked(
            indexRef, limit, hook, database, flag,
            textRef, textView, layout, context,
            scrollView, scale, service, popup, v
        )
    }
}
