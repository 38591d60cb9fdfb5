/*
 * Defers a call to KeyboardHook.createClipboardPopup behind a no-argument Function0, holding all
 * thirteen arguments until invoke runs.
 */
package io.github.gartano.autoexpand

import android.content.Context
import android.inputmethodservice.InputMethodService
import android.widget.LinearLayout
import android.widget.PopupWindow
import android.widget.ScrollView
import android.widget.TextView
import kotlin.jvm.internal.Ref

class PopupSetupFunction(
    val hook: KeyboardHook,
    val database: ClipboardDatabase,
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
) : Function0<Any?> {
    /**
     * database is passed before hook, the reverse of their constructor order. Whatever
     * createClipboardPopup returns is handed back unchanged.
     */
    override fun invoke(): Any? = KeyboardHook.createClipboardPopup(
        database, hook, flag,
        textRef, textView, layout,
        context, indexRef, limit, scrollView, scale,
        service, popup
    )
}
