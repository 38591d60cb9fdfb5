/*
 * Packs the arguments for one of two KeyboardHook static calls into a Runnable so they can be run
 * later, for example after being posted. Each constructor fills all sixteen fields and fixes mode.
 * The first constructor stores an undo ticker and a layout, and the second stores an item list and
 * a string, both using the shared fields tickerOrText and itemsOrLayout. run reads mode and casts
 * those two fields back to the types its constructor stored. The Ref holders are passed by
 * reference, so the called code and every other holder of the same Ref see the same flag, counter
 * and text.
 */
package io.github.gartano.autoexpand

import android.content.Context
import android.inputmethodservice.InputMethodService
import android.widget.LinearLayout
import android.widget.PopupWindow
import android.widget.ScrollView
import android.widget.TextView
import java.util.ArrayList
import kotlin.jvm.internal.Ref

/**
 * Runnable shared by two clipboard popup tasks; [mode] selects which one [run] performs.
 */
class ClipboardPopupTask : Runnable {
    /**
     * Set only by the constructors: 0 selects runUndoTick and any other value selects
     * populateClipboardList.
     */
    val mode: Int
    val container: LinearLayout
    /**
     * Holds the undo ticker in mode 0 and a String in mode 1. run casts by mode, so this field and
     * mode must always come from the same constructor.
     */
    val tickerOrText: Any?
    val hook: KeyboardHook
    val database: ClipboardDatabase
    val undoFlag: Ref.BooleanRef
    val textRef: Ref.ObjectRef<*>
    val textView: TextView
    /**
     * Holds a LinearLayout in mode 0 and an ArrayList in mode 1, cast back the same way as
     * tickerOrText.
     */
    val itemsOrLayout: Any?
    val context: Context
    val counter: Ref.IntRef
    val limit: Int
    val scrollView: ScrollView
    val scale: Float
    val inputService: InputMethodService
    val popup: PopupWindow

    /**
     * Mode 0 constructor. Its parameter order matches the argument order run uses for runUndoTick,
     * which keeps the two easy to check against each other.
     */
    constructor(
        container: LinearLayout,
        undoTicker: PopupUndoTicker,
        hook: KeyboardHook,
        database: ClipboardDatabase,
        undoFlag: Ref.BooleanRef,
        textRef: Ref.ObjectRef<*>,
        textView: TextView,
        layout: LinearLayout,
        context: Context,
        counter: Ref.IntRef,
        limit: Int,
        scrollView: ScrollView,
        scale: Float,
        inputService: InputMethodService,
        popup: PopupWindow,
    ) {
        this.mode = 0
        this.container = container
        this.tickerOrText = undoTicker
        this.hook = hook
        this.database = database
        this.undoFlag = undoFlag
        this.textRef = textRef
        this.textView = textView
        this.itemsOrLayout = layout
        this.context = context
        this.counter = counter
        this.limit = limit
        this.scrollView = scrollView
        this.scale = scale
        this.inputService = inputService
        this.popup = popup
    }

    /**
     * Mode 1 constructor. Its parameter order matches the argument order run uses for
     * populateClipboardList, not the field order of the first constructor.
     */
    constructor(
        container: LinearLayout,
        items: ArrayList<*>,
        context: Context,
        counter: Ref.IntRef,
        limit: Int,
        hook: KeyboardHook,
        scrollView: ScrollView,
        text: String,
        undoFlag: Ref.BooleanRef,
        scale: Float,
        database: ClipboardDatabase,
        inputService: InputMethodService,
        popup: PopupWindow,
        textRef: Ref.ObjectRef<*>,
        textView: TextView,
    ) {
        this.mode = 1
        this.container = container
        this.itemsOrLayout = items
        this.context = context
        this.counter = counter
        this.limit = limit
        this.hook = hook
        this.scrollView = scrollView
        this.tickerOrText = text
        this.undoFlag = undoFlag
        this.scale = scale
        this.database = database
        this.inputService = inputService
        this.popup = popup
        this.textRef = textRef
        this.textView = textView
    }

    /**
     * Each branch passes every stored value except mode. If the wrong object sits in a shared
     * field, the casts throw ClassCastException here rather than at construction.
     */
    override fun run() {
        when (mode) {
            0 -> KeyboardHook.runUndoTick(
                container, tickerOrText as PopupUndoTicker, hook, database, undoFlag,
                textRef, textView, itemsOrLayout as LinearLayout, context, counter, limit, scrollView, scale,
                inputService, popup
            )
            else -> KeyboardHook.populateClipboardList(
                container, itemsOrLayout as ArrayList<*>, context, counter, limit, hook, scrollView,
                tickerOrText as String, undoFlag, scale, database, inputService, popup, textRef, textView
            )
        }
    }
}
