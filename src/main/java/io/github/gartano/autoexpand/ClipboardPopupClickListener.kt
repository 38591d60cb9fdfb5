/*
 * Handles clicks in the clipboard popup by passing the clicked view and all held popup state to
 * one of three static KeyboardHook handlers, chosen by kind. The Ref holders pinned, position and
 * pendingItem are mutable boxes. Listeners built with the same boxes therefore see each other's
 * changes made through them. The primary constructor leaves kind at 2. The secondary one takes the
 * same values in a different order plus kind, and forwards them.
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

class ClipboardPopupClickListener(
    val maxHeight: Float,
    val context: Context,
    val service: InputMethodService,
    val layout: LinearLayout,
    val listLayout: LinearLayout,
    val popup: PopupWindow,
    val scrollView: ScrollView,
    val statusText: TextView,
    val database: ClipboardDatabase,
    val undoTicker: KeyboardHook.UndoTicker,
    val hook: KeyboardHook,
    val pinned: Ref.BooleanRef,
    val position: Ref.IntRef,
    val pendingItem: Ref.ObjectRef<*>,
) : View.OnClickListener {
    // Selects which clipboard popup action a click runs; 2 runs the default action.
    var kind: Int = 2
        /**
         * The private setter means only code inside this class, here the secondary constructor,
         * can change kind.
         */
        private set

    /**
     * Several parameters share a type, such as layout and listLayout, both LinearLayout. Swapping
     * them at a call site still compiles and silently feeds the handlers the wrong views.
     */
    constructor(
        layout: LinearLayout,
        undoTicker: KeyboardHook.UndoTicker,
        hook: KeyboardHook,
        database: ClipboardDatabase,
        pinned: Ref.BooleanRef,
        pendingItem: Ref.ObjectRef<*>,
        statusText: TextView,
        listLayout: LinearLayout,
        context: Context,
        position: Ref.IntRef,
        kind: Int,
        scrollView: ScrollView,
        maxHeight: Float,
        service: InputMethodService,
        popup: PopupWindow,
    ) : this(
        maxHeight,
        context,
        service,
        layout,
        listLayout,
        popup,
        scrollView,
        statusText,
        database,
        undoTicker,
        hook,
        pinned,
        position,
        pendingItem,
    ) {
        // This runs after the primary constructor has set kind to 2, so the value passed in
        // replaces it.
        this.kind = kind
    }

    /**
     * Every branch passes the same arguments in the same order, with the clicked view inserted
     * after the service.
     */
    override fun onClick(view: View) {
        // 0 runs the primary handler and 1 the secondary. Any other value, e.g. 5 or -1, runs
        // clipboardActionDefault.
        when (kind) {
            0 -> KeyboardHook.clipboardActionPrimary(
                maxHeight,
                context,
                service,
                view,
                layout,
                listLayout,
                popup,
                scrollView,
                statusText,
                database,
                undoTicker,
                hook,
                pinned,
                position,
                pendingItem,
            )
            1 -> KeyboardHook.clipboardActionSecondary(
                maxHeight,
                context,
                service,
                view,
                layout,
                listLayout,
                popup,
                scrollView,
                statusText,
                database,
                undoTicker,
                hook,
                pinned,
                position,
                pendingItem,
            )
            else -> KeyboardHook.clipboardActionDefault(
                maxHeight,
                context,
                service,
                view,
                layout,
                listLayout,
                popup,
                scrollView,
                statusText,
                database,
                undoTicker,
                hook,
                pinned,
                position,
                pendingItem,
            )
        }
    }
}
