/*
 * The keyboard enhancer, run inside a keyboard app's process (MainHook hands it the keyboard's
 * InputMethodService). It puts a toolbar above the keyboard's own view with the buttons the
 * keyboard page enables (clipboard, paste, select all, cursor moves, select mode, trackpad,
 * shortcut texts, undo), vibrates at the set strength, keeps a clipboard history
 * (ClipboardDatabase, with images in ClipboardImageStore and screenshots from
 * ClipboardScreenshotWatcher) shown in a popup above the toolbar, and undoes the toolbar's own
 * text changes by button or by shaking the device.
 *
 * The handlers are static members because the top-level glue classes (KeyboardClickListener,
 * ClipboardPopupClickListener, ClipboardPopupTask, ...) call them that way, each with the values
 * it captured. The popup's shared state lives in Ref boxes handed to all of its listeners:
 * pinned (BooleanRef) shows only pinned entries, position/counter (IntRef) are the seconds left to
 * undo a clear, pendingItem/textRef (ObjectRef) hold the entries that clear removed.
 *
 * Strings are plain text here: the code runs in the keyboard's process, where the app's own
 * resources are not loaded.
 */
package io.github.gartano.autoexpand

import android.content.ClipData
import android.content.ClipboardManager
import android.content.Context
import android.content.SharedPreferences
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.hardware.Sensor
import android.hardware.SensorEvent
import android.hardware.SensorEventListener
import android.hardware.SensorManager
import android.inputmethodservice.InputMethodService
import android.net.Uri
import android.os.Handler
import android.os.Looper
import android.os.VibrationEffect
import android.os.Vibrator
import android.util.Log
import android.view.Gravity
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.view.inputmethod.EditorInfo
import android.view.inputmethod.ExtractedTextRequest
import android.view.inputmethod.InputConnection
import android.widget.EditText
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.PopupWindow
import android.widget.ScrollView
import android.widget.TextView
import de.robv.android.xposed.XC_MethodHook
import de.robv.android.xposed.XposedHelpers
import java.io.File
import java.util.ArrayList
import kotlin.jvm.internal.Ref
import kotlin.math.sqrt

class KeyboardHook {
    lateinit var service: InputMethodService
    lateinit var prefs: SharedPreferences
    lateinit var db: ClipboardDatabase
    lateinit var images: ClipboardImageStore
    lateinit var popup: PopupWindow
    lateinit var toolbar: LinearLayout
    /** Field texts before each change the toolbar made, newest last. */
    val undoStack = ArrayList<String>()
    /** Cursor keys and the trackpad extend the selection while this is on. */
    var selectMode = false
    /** A text field inside the keyboard's own window that commitText writes to while focused. */
    var editText: EditText? = null
    private var watcher: ClipboardScreenshotWatcher? = null

    private fun bool(key: String) = prefs.getBoolean(key, false)

    // The page saves some numbers as strings (onStringPref) and reads them as numbers.
    private fun num(key: String, default: Float) = prefs.all[key]?.toString()?.toFloatOrNull() ?: default

    val scale: Float get() = service.resources.displayMetrics.density

    fun maxEntries() = num("clipboard_max_entries", 50f).toInt()

    /**
     * The entry MainHook calls for the keyboard's package, with the module's prefs: each view the
     * keyboard sets as its input view gets the toolbar above it, and the toolbar is built again
     * when input starts and the popup closes when it finishes.
     */
    fun hookInputService(prefs: SharedPreferences): List<XC_MethodHook.Unhook> = listOf(
        XposedHelpers.findAndHookMethod(InputMethodService::class.java, "setInputView", View::class.java, object : XC_MethodHook() {
            override fun beforeHookedMethod(param: MethodHookParam) {
                param.args[0] = attach(param.thisObject as InputMethodService, prefs, param.args[0] as View)
            }
        }),
        XposedHelpers.findAndHookMethod(InputMethodService::class.java, "onStartInputView", EditorInfo::class.java,
            Boolean::class.javaPrimitiveType, object : XC_MethodHook() {
                override fun afterHookedMethod(param: MethodHookParam) { if (::toolbar.isInitialized) onStartInput() }
            }),
        XposedHelpers.findAndHookMethod(InputMethodService::class.java, "onFinishInputView", Boolean::class.javaPrimitiveType,
            object : XC_MethodHook() {
                override fun afterHookedMethod(param: MethodHookParam) { if (::toolbar.isInitialized) onFinishInput() }
            }),
    )

    /** Returns the view to use instead of keyboardView: the toolbar above it. */
    fun attach(service: InputMethodService, prefs: SharedPreferences, keyboardView: View): View {
        if (!::toolbar.isInitialized) setUp(service, prefs)
        (toolbar.parent as? ViewGroup)?.removeView(toolbar)
        return LinearLayout(service).apply {
            orientation = LinearLayout.VERTICAL
            addView(toolbar, LinearLayout.LayoutParams(-1, (40 * scale * num("toolbar_height_multiplier", 1f)).toInt()))
            (keyboardView.parent as? ViewGroup)?.removeView(keyboardView)
            addView(keyboardView)
        }
    }

    private fun setUp(service: InputMethodService, prefs: SharedPreferences) {
        this.service = service
        this.prefs = prefs
        db = ClipboardDatabase(service)
        images = ClipboardImageStore(service)
        popup = PopupWindow(service).apply {
            width = ViewGroup.LayoutParams.MATCH_PARENT
            height = ViewGroup.LayoutParams.WRAP_CONTENT
        }
        if (bool("btn_clipboard_enabled")) {
            val cm = service.getSystemService(ClipboardManager::class.java)!!
            cm.addPrimaryClipChangedListener { onClipChanged(cm) }
            if (bool("clip_images_enabled") && bool("shot_to_clipboard_enabled")) {
                watcher = ClipboardScreenshotWatcher(this).also { it.attachFileObserver() }
            }
        }
        if (bool("undo_enabled") && bool("shake_undo_enabled")) registerShake(service)
        toolbar = LinearLayout(service).apply { orientation = LinearLayout.HORIZONTAL; gravity = Gravity.CENTER_VERTICAL }
        addButtons()
    }

    /** MainHook calls this after onStartInputView: the toolbar is built again from the prefs. */
    fun onStartInput() { toolbar.post(KeyboardHookTask(this, 0)) }

    /** MainHook calls this after onFinishInputView: the popup closes. */
    fun onFinishInput() { toolbar.post(KeyboardHookTask(this, 1)) }

    private fun addButtons() {
        toolbar.removeAllViews()
        vibStrength = num("vibration_strength", 0f).toInt()
        fun key(tag: String, label: String, listener: View.OnClickListener? = null) = TextView(service).apply {
            this.tag = tag
            text = label
            textSize = 14 * num("toolbar_button_multiplier", 1f)
            gravity = Gravity.CENTER
            setPadding((8 * scale).toInt(), 0, (8 * scale).toInt(), 0)
            setOnClickListener(listener ?: KeyboardClickListener(this, this@KeyboardHook, service, 0))
            toolbar.addView(this, LinearLayout.LayoutParams(-2, -1))
        }
        if (bool("btn_clipboard_enabled")) key("clipboard", "📋")
        if (bool("btn_paste_enabled")) key("paste", "Paste")
        if (bool("btn_selectall_enabled")) key("selectall", "All").apply {
            setOnClickListener(KeyboardClickListener(this, service, service, 1))
        }
        if (bool("btn_cursor_enabled")) { key("left", "◀"); key("right", "▶") }
        if (bool("btn_selectmode_enabled")) key("select", "Select")
        if (bool("btn_trackpad_enabled")) key("trackpad", "⇔").setOnTouchListener(trackpadListener())
        if (bool("btn_shortcut_enabled")) {
            for (k in listOf("shortcut_text_1", "shortcut_text_2")) {
                val text = prefs.getString(k, "") ?: ""
                if (text.isNotEmpty()) key(k, text).apply { setOnClickListener(KeyboardHookClickListener(this, this@KeyboardHook, scale)) }
            }
        }
        if (bool("undo_enabled") && bool("undo_button_enabled")) key("undo", "↶")
    }

    /** Each 12 dp of a drag moves the cursor one place, with a tick when trackpad haptics are on. */
    private fun trackpadListener() = object : View.OnTouchListener {
        var lastX = 0f
        override fun onTouch(v: View, e: MotionEvent): Boolean {
            val step = 12 * scale
            when (e.actionMasked) {
                MotionEvent.ACTION_DOWN -> lastX = e.x
                MotionEvent.ACTION_MOVE -> {
                    val steps = ((e.x - lastX) / step).toInt()
                    if (steps != 0) {
                        moveCursor(steps)
                        lastX += steps * step
                        if (bool("trackpad_haptics_enabled")) haptic(service)
                    }
                }
            }
            return true
        }
    }

    fun ic(): InputConnection? = onInputServiceAction(service) as InputConnection?

    private fun fieldText(): String = ic()?.getExtractedText(ExtractedTextRequest(), 0)?.text?.toString() ?: ""

    /** Keeps the field's text for undo, before the toolbar changes it. */
    fun snapshot() {
        if (!bool("undo_enabled")) return
        val text = fieldText()
        if (undoStack.lastOrNull() != text) undoStack += text
    }

    fun undo() {
        val ic = ic() ?: return
        val previous = undoStack.removeLastOrNull() ?: return
        ic.beginBatchEdit()
        ic.setSelection(0, fieldText().length)
        ic.commitText(previous, 1)
        ic.endBatchEdit()
    }

    fun moveCursor(delta: Int) {
        val ic = ic() ?: return
        val extracted = ic.getExtractedText(ExtractedTextRequest(), 0) ?: return
        val end = (extracted.selectionEnd + delta).coerceIn(0, extracted.text.length)
        ic.setSelection(if (selectMode) extracted.selectionStart else end, end)
    }

    private fun onClipChanged(cm: ClipboardManager) {
        val clip = cm.primaryClip ?: return
        if (clip.itemCount == 0) return
        val item = clip.getItemAt(0)
        val uri = item.uri
        if (uri != null && clip.description.hasMimeType("image/*")) {
            if (bool("clip_images_enabled")) Thread(KeyboardHookUriTask(this, service, uri, 0)).start()
        } else {
            processClipboardText(this, item.coerceToText(service).toString())
        }
    }

    fun addImage(bitmap: Bitmap) {
        db.add("", images.save(bitmap).path)
        images.applyLimits(db.query(), num("clip_img_max_entries", 10f).toInt(), num("clip_img_max_mb", 20f)) {
            deleteClipboardItem(db, it)
        }
    }

    /** Builds the clipboard popup's views and listeners, fills the list and shows it. */
    fun showClipboardPopup() {
        val context: Context = service
        val scale = scale
        val pinned = Ref.BooleanRef()
        val position = Ref.IntRef()
        val pending = Ref.ObjectRef<List<ClipboardDatabase.Entry>?>()
        val limit = maxEntries()
        val maxHeight = 240 * scale
        fun label(text: String) = TextView(context).apply {
            this.text = text
            setPadding((8 * scale).toInt(), (6 * scale).toInt(), (8 * scale).toInt(), (6 * scale).toInt())
        }
        val root = LinearLayout(context).apply { orientation = LinearLayout.VERTICAL }
        val header = LinearLayout(context)
        val status = label("")
        val pinnedChip = label("Pinned")
        val clear = label("Clear")
        val close = label("✕")
        val undoBar = LinearLayout(context).apply { visibility = View.GONE }
        val undoLabel = label("Undo")
        val dropUndo = label("✕")
        val scrollView = ScrollView(context)
        val list = LinearLayout(context).apply { orientation = LinearLayout.VERTICAL }
        scrollView.addView(list)
        header.addView(status, LinearLayout.LayoutParams(0, -2, 1f))
        for (v in listOf(pinnedChip, clear, close)) header.addView(v)
        undoBar.addView(undoLabel); undoBar.addView(dropUndo)
        root.addView(header); root.addView(undoBar)
        root.addView(scrollView, LinearLayout.LayoutParams(-1, maxHeight.toInt()))

        val ticker = PopupUndoTicker(undoBar, this, db, pinned, pending, status, list, context,
            position, limit, scrollView, scale, service, popup)
        fun popupListener(kind: Int, layout: LinearLayout) = ClipboardPopupClickListener(layout, ticker, this, db, pinned,
            pending, status, list, context, position, kind, scrollView, maxHeight, service, popup)
        clear.setOnClickListener(popupListener(0, undoBar))
        pinnedChip.setOnClickListener(popupListener(1, undoBar))
        status.setOnClickListener(popupListener(2, undoBar))
        close.setOnClickListener(ClickDispatchListener(popup, this))
        undoLabel.setOnClickListener(PopupButtonClickListener(pinned, position, scale, undoLabel, this, dropUndo, db, pending,
            status, list, context, scrollView, service, popup, 0))
        dropUndo.setOnClickListener(PopupButtonClickListener(pinned, position, scale, undoLabel, this, dropUndo, db, pending,
            status, list, context, scrollView, service, popup, 1))
        popup.contentView = root
        PopupSetupFunction(this, db, pinned, pending, status, list, context, position, limit, scrollView, scale, service, popup).invoke()
        PopupMenuAction(service, popup, context).invoke()
    }

    /** Counts down the seconds left to undo a clear, one tick a second (ClipboardPopupTask mode 0). */
    abstract class UndoTicker {
        abstract fun start()
    }

    companion object {
        private const val TAG = "AutoExpand/Keyboard"
        private const val UNDO_SECONDS = 5
        /** Clips longer than this are shortened unless the page keeps them in full. */
        private const val SHORT_CLIP = 1000

        /** Vibration strength from the page, 0 to 100; 0 is off. */
        @JvmStatic var vibStrength = 0

        @JvmStatic fun haptic(context: Context) {
            if (vibStrength <= 0) return
            context.getSystemService(Vibrator::class.java)?.vibrate(
                VibrationEffect.createOneShot(vibStrength / 2L + 1, (vibStrength * 255 / 100).coerceIn(1, 255)))
        }

        private val main by lazy { Handler(Looper.getMainLooper()) }

        @JvmStatic fun createDefault(): KeyboardHook = KeyboardHook()

        @JvmStatic fun invokeCallback(action: Function0<*>) { action.invoke() }

        @JvmStatic fun invokeDeferred(action: Function0<*>) { main.post { action.invoke() } }

        @JvmStatic fun invokeSafely(action: Function0<*>) {
            try { action.invoke() } catch (t: Throwable) { Log.e(TAG, "keyboard action failed", t) }
        }

        @JvmStatic fun noOpAction() {}

        /** The keyboard's current connection to the text field. */
        @JvmStatic fun onInputServiceAction(service: InputMethodService): Any? = service.currentInputConnection

        @JvmStatic fun queryClipboard(db: ClipboardDatabase): Any = db.query()

        @JvmStatic fun deleteClipboardItem(db: ClipboardDatabase, id: Long) { db.delete(id) }

        /** Adds a copied text to the history, shortened unless kept in full, within the count limit. */
        @JvmStatic fun processClipboardText(hook: KeyboardHook, text: String) {
            if (text.isBlank()) return
            hook.db.add(if (hook.bool("clip_full_text_enabled")) text else text.take(SHORT_CLIP))
            hook.db.trim(hook.maxEntries())
        }

        @JvmStatic fun loadImageUri(hook: KeyboardHook, context: Context, uri: Uri) {
            val bitmap = context.contentResolver.openInputStream(uri)?.use { BitmapFactory.decodeStream(it) } ?: return
            hook.addImage(bitmap)
        }

        @JvmStatic fun showEntryImage(imageView: ImageView, entry: ClipboardDatabase.Entry, bitmap: Bitmap) {
            imageView.setImageBitmap(bitmap)
            imageView.contentDescription = File(entry.imagePath ?: "").name
        }

        /** Output of the toolbar that is not kept for undo; goes to editText while it has focus. */
        @JvmStatic fun commitText(hook: KeyboardHook, text: String) {
            val field = hook.editText
            if (field != null && field.hasFocus()) setEditText(field, field.text.toString() + text)
            else hook.ic()?.commitText(text, 1)
        }

        @JvmStatic fun insertText(hook: KeyboardHook, text: String) {
            hook.snapshot()
            hook.ic()?.commitText(text, 1)
        }

        @JvmStatic fun setEditText(editText: EditText, text: String) {
            editText.setText(text)
            editText.setSelection(text.length)
        }

        @JvmStatic fun focusEditText(hook: KeyboardHook, editText: EditText): Any {
            hook.editText = editText
            return editText.requestFocus()
        }

        @JvmStatic fun onEditTextClick(hook: KeyboardHook, editText: EditText, view: View) { focusEditText(hook, editText) }

        @JvmStatic fun runDeferredRefresh(hook: KeyboardHook) { hook.addButtons() }

        @JvmStatic fun runDeferredDismiss(hook: KeyboardHook) { hook.popup.dismiss() }

        @JvmStatic fun dismissPopup(popup: PopupWindow, hook: KeyboardHook): Any {
            popup.dismiss()
            hook.editText = null
            return Unit
        }

        /** The clipboard key: opens the popup, or closes it when open. */
        @JvmStatic fun onPopupAction(hook: KeyboardHook, service: InputMethodService, popup: PopupWindow): Any {
            if (popup.isShowing) dismissPopup(popup, hook) else hook.showClipboardPopup()
            return Unit
        }

        @JvmStatic fun onPopupClick(popup: PopupWindow, hook: KeyboardHook, view: View) { dismissPopup(popup, hook) }

        @JvmStatic fun onLayoutClick(layout: LinearLayout, action: Function0<*>, view: View) { action.invoke() }

        @JvmStatic fun onPopupActionClick(popup: PopupWindow, action: Function0<*>, view: View) {
            action.invoke()
            popup.dismiss()
        }

        @JvmStatic fun onTextViewClick(textView: TextView, action: Function0<*>, view: View) { action.invoke() }

        /** Toolbar keys that work on the hook: clipboard, paste, cursor, select mode, undo. */
        @JvmStatic fun onKeyClick(textView: TextView, hook: KeyboardHook, service: InputMethodService, view: View) {
            haptic(service)
            when (textView.tag) {
                "clipboard" -> onPopupAction(hook, service, hook.popup)
                "paste" -> { hook.snapshot(); hook.ic()?.performContextMenuAction(android.R.id.paste) }
                "left" -> hook.moveCursor(-1)
                "right" -> hook.moveCursor(1)
                "select" -> { hook.selectMode = !hook.selectMode; textView.isSelected = hook.selectMode }
                "undo" -> hook.undo()
            }
        }

        /** Toolbar keys that need only the service: select all. */
        @JvmStatic fun onContextKeyClick(textView: TextView, context: Context, service: InputMethodService, view: View) {
            haptic(context)
            if (textView.tag == "selectall") service.currentInputConnection?.performContextMenuAction(android.R.id.selectAll)
        }

        /** A shortcut chip: inserts its text. */
        @JvmStatic fun onChipClick(hook: KeyboardHook, textView: TextView, scale: Float, view: View) {
            haptic(hook.service)
            KeyboardHookStringTask(hook, textView.text.toString(), 1).run()
        }

        @JvmStatic fun showPopup(popup: PopupWindow, view: View) { popup.showAtLocation(view, Gravity.BOTTOM, 0, view.height) }

        @JvmStatic fun updatePopupPosition(popup: PopupWindow, view: View, x: Ref.IntRef, y: Ref.IntRef) {
            popup.update(view, x.element, y.element, -1, -1)
        }

        /** Shows the popup at the bottom of the keyboard's window, above the keyboard. */
        @JvmStatic fun showPopupMenu(service: InputMethodService, context: Context, popup: PopupWindow): Any {
            val anchor = service.window.window!!.decorView
            showPopup(popup, anchor)
            return Unit
        }

        @JvmStatic fun refreshPopupMenu(service: InputMethodService, context: Context, popup: PopupWindow): Any {
            popup.update()
            return Unit
        }

        @JvmStatic fun closePopupMenu(service: InputMethodService, context: Context, popup: PopupWindow): Any {
            popup.dismiss()
            return Unit
        }

        /** Loads the entries (only pinned ones when pinned) and fills the list with them. */
        @JvmStatic fun createClipboardPopup(
            db: ClipboardDatabase, hook: KeyboardHook, pinned: Ref.BooleanRef, pending: Ref.ObjectRef<*>, status: TextView,
            list: LinearLayout, context: Context, position: Ref.IntRef, limit: Int, scrollView: ScrollView, scale: Float,
            service: InputMethodService, popup: PopupWindow,
        ): Any {
            @Suppress("UNCHECKED_CAST")
            val items = queryClipboard(db) as ArrayList<ClipboardDatabase.Entry>
            if (pinned.element) items.retainAll { it.pinned }
            val text = when {
                position.element > 0 -> "Undo in ${position.element} s"
                items.isEmpty() -> "Clipboard is empty"
                else -> "${minOf(items.size, limit)} entries"
            }
            ClipboardPopupTask(list, items, context, position, limit, hook, scrollView, text, pinned, scale, db, service, popup,
                pending, status).run()
            return Unit
        }

        /** One row per entry: its text or image (tap inserts it), then pin and delete. */
        @JvmStatic fun populateClipboardList(
            list: LinearLayout, items: ArrayList<*>, context: Context, position: Ref.IntRef, limit: Int, hook: KeyboardHook,
            scrollView: ScrollView, text: String, pinned: Ref.BooleanRef, scale: Float, db: ClipboardDatabase,
            service: InputMethodService, popup: PopupWindow, pending: Ref.ObjectRef<*>, status: TextView,
        ) {
            list.removeAllViews()
            status.text = text
            val refresh = PopupSetupFunction(hook, db, pinned, pending, status, list, context, position, limit, scrollView, scale,
                service, popup)
            for (entry in items.take(limit).map { it as ClipboardDatabase.Entry }) {
                val row = LinearLayout(context).apply { tag = entry; gravity = Gravity.CENTER_VERTICAL }
                val content: View = if (entry.isImage) {
                    ImageView(context).apply {
                        adjustViewBounds = true
                        maxHeight = (64 * scale).toInt()
                        BitmapFactory.decodeFile(entry.imagePath)?.let { post(KeyboardHookUriTask(this, entry, it, 1)) }
                        setOnClickListener(ClipboardClickListener(hook, context, service, entry, list, popup, scale))
                    }
                } else {
                    TextView(context).apply {
                        this.text = entry.text
                        maxLines = 2
                        setOnClickListener(ClipboardItemClickListener(db, hook, pinned, pending, status, list, context,
                            position, limit, scrollView, scale, service, popup))
                    }
                }
                content.tag = entry
                row.addView(content, LinearLayout.LayoutParams(0, -2, 1f))
                for ((tag, label) in listOf("pin" to if (entry.pinned) "Unpin" else "Pin", "delete" to "Delete")) {
                    row.addView(TextView(context).apply {
                        this.tag = tag
                        this.text = label
                        setPadding((8 * scale).toInt(), 0, (8 * scale).toInt(), 0)
                        setOnClickListener(ClipboardClickListener(hook, context, scale, entry, db, status, refresh))
                    })
                }
                list.addView(row)
            }
            scrollView.scrollTo(0, 0)
        }

        /** A text entry tapped: inserted into the field, and the popup closes. */
        @JvmStatic fun onClipboardItemClicked(
            position: Ref.IntRef, limit: Int, hook: KeyboardHook, db: ClipboardDatabase, pinned: Ref.BooleanRef,
            pending: Ref.ObjectRef<*>, status: TextView, list: LinearLayout, context: Context, scrollView: ScrollView,
            scale: Float, service: InputMethodService, popup: PopupWindow, view: View,
        ) {
            val entry = view.tag as ClipboardDatabase.Entry
            haptic(context)
            insertText(hook, entry.text)
            dismissPopup(popup, hook)
        }

        /** An image entry tapped: put on the clipboard for the app to paste, and the popup closes. */
        @JvmStatic fun onEntryPopupClick(
            hook: KeyboardHook, entry: ClipboardDatabase.Entry, service: InputMethodService, popup: PopupWindow,
            context: Context, list: LinearLayout, scale: Float, view: View,
        ) {
            haptic(context)
            ClipboardEntryTask(hook.db, entry, view, PopupMenuAction(service, context, popup), 2).run()
        }

        /** Pin or delete on an entry's row (by the button's tag), then the list is filled again. */
        @JvmStatic fun onEntryListClick(
            hook: KeyboardHook, context: Context, scale: Float, entry: ClipboardDatabase.Entry, db: ClipboardDatabase,
            status: TextView, refresh: Function0<*>, view: View,
        ) {
            haptic(context)
            ClipboardEntryTask(db, entry, view, refresh, when (view.tag) { "pin" -> 0; "delete" -> 1; else -> 2 }).run()
        }

        @JvmStatic fun pinClipboardEntry(db: ClipboardDatabase, entry: ClipboardDatabase.Entry, view: View, callback: Function0<*>) {
            db.setPinned(entry.id, !entry.pinned)
            callback.invoke()
        }

        @JvmStatic fun deleteClipboardEntry(db: ClipboardDatabase, entry: ClipboardDatabase.Entry, view: View, callback: Function0<*>) {
            db.delete(entry.id)
            entry.imagePath?.let { File(it).delete() }
            callback.invoke()
        }

        @JvmStatic fun copyClipboardEntry(db: ClipboardDatabase, entry: ClipboardDatabase.Entry, view: View, callback: Function0<*>) {
            val context = view.context
            val clip = if (entry.isImage) ClipData.newUri(context.contentResolver, "image", Uri.fromFile(File(entry.imagePath!!)))
            else ClipData.newPlainText("text", entry.text)
            context.getSystemService(ClipboardManager::class.java)!!.setPrimaryClip(clip)
            callback.invoke()
        }

        /** Clear: removes the unpinned entries and keeps them for undo while the ticker counts down. */
        @JvmStatic fun clipboardActionPrimary(
            maxHeight: Float, context: Context, service: InputMethodService, view: View, undoBar: LinearLayout,
            list: LinearLayout, popup: PopupWindow, scrollView: ScrollView, status: TextView, db: ClipboardDatabase,
            ticker: UndoTicker, hook: KeyboardHook, pinned: Ref.BooleanRef, position: Ref.IntRef, pending: Ref.ObjectRef<*>,
        ) {
            haptic(context)
            val removed = db.clearUnpinned()
            if (removed.isEmpty()) return
            @Suppress("UNCHECKED_CAST")
            (pending as Ref.ObjectRef<Any?>).element = removed
            position.element = UNDO_SECONDS
            undoBar.visibility = View.VISIBLE
            createClipboardPopup(db, hook, pinned, pending, status, list, context, position, hook.maxEntries(), scrollView,
                hook.scale, service, popup)
            ticker.start()
        }

        /** The Pinned chip: shows only pinned entries, or all again. */
        @JvmStatic fun clipboardActionSecondary(
            maxHeight: Float, context: Context, service: InputMethodService, view: View, undoBar: LinearLayout,
            list: LinearLayout, popup: PopupWindow, scrollView: ScrollView, status: TextView, db: ClipboardDatabase,
            ticker: UndoTicker, hook: KeyboardHook, pinned: Ref.BooleanRef, position: Ref.IntRef, pending: Ref.ObjectRef<*>,
        ) {
            pinned.element = !pinned.element
            view.isSelected = pinned.element
            createClipboardPopup(db, hook, pinned, pending, status, list, context, position, hook.maxEntries(), scrollView,
                hook.scale, service, popup)
        }

        /** The status line: loads the list again. */
        @JvmStatic fun clipboardActionDefault(
            maxHeight: Float, context: Context, service: InputMethodService, view: View, undoBar: LinearLayout,
            list: LinearLayout, popup: PopupWindow, scrollView: ScrollView, status: TextView, db: ClipboardDatabase,
            ticker: UndoTicker, hook: KeyboardHook, pinned: Ref.BooleanRef, position: Ref.IntRef, pending: Ref.ObjectRef<*>,
        ) {
            createClipboardPopup(db, hook, pinned, pending, status, list, context, position, hook.maxEntries(), scrollView,
                hook.scale, service, popup)
        }

        /** Undo: the cleared entries come back and the undo bar goes. */
        @JvmStatic fun onUndoClicked(
            pinned: Ref.BooleanRef, position: Ref.IntRef, scale: Float, undoLabel: TextView, hook: KeyboardHook,
            dropLabel: TextView, db: ClipboardDatabase, pending: Ref.ObjectRef<*>, status: TextView, list: LinearLayout,
            context: Context, scrollView: ScrollView, service: InputMethodService, popup: PopupWindow, view: View,
        ) {
            @Suppress("UNCHECKED_CAST")
            val removed = pending.element as List<ClipboardDatabase.Entry>? ?: return
            db.restore(removed)
            onClearClicked(pinned, position, scale, undoLabel, hook, dropLabel, db, pending, status, list, context, scrollView,
                service, popup, view)
        }

        /** The undo bar's ✕: the clear stands, the bar goes and the list is filled again. */
        @JvmStatic fun onClearClicked(
            pinned: Ref.BooleanRef, position: Ref.IntRef, scale: Float, undoLabel: TextView, hook: KeyboardHook,
            dropLabel: TextView, db: ClipboardDatabase, pending: Ref.ObjectRef<*>, status: TextView, list: LinearLayout,
            context: Context, scrollView: ScrollView, service: InputMethodService, popup: PopupWindow, view: View,
        ) {
            @Suppress("UNCHECKED_CAST")
            (pending as Ref.ObjectRef<Any?>).element = null
            position.element = 0
            (undoLabel.parent as View).visibility = View.GONE
            createClipboardPopup(db, hook, pinned, pending, status, list, context, position, hook.maxEntries(), scrollView,
                scale, service, popup)
        }

        /** One second of the undo countdown; at zero the cleared entries are gone for good. */
        @JvmStatic fun runUndoTick(
            undoBar: LinearLayout, ticker: PopupUndoTicker, hook: KeyboardHook,
            db: ClipboardDatabase, pinned: Ref.BooleanRef, pending: Ref.ObjectRef<*>, status: TextView, list: LinearLayout,
            context: Context, position: Ref.IntRef, limit: Int, scrollView: ScrollView, scale: Float,
            service: InputMethodService, popup: PopupWindow,
        ) {
            @Suppress("UNCHECKED_CAST")
            val removed = pending.element as List<ClipboardDatabase.Entry>? ?: return
            position.element--
            if (position.element > 0) {
                status.text = "Undo in ${position.element} s"
                ticker.start()
                return
            }
            removed.forEach { e -> e.imagePath?.let { File(it).delete() } }
            @Suppress("UNCHECKED_CAST")
            (pending as Ref.ObjectRef<Any?>).element = null
            undoBar.visibility = View.GONE
            createClipboardPopup(db, hook, pinned, pending, status, list, context, position, limit, scrollView, scale, service, popup)
        }
    }
}

/** The popup's undo ticker: each start() posts one tick (ClipboardPopupTask mode 0) a second later. */
class PopupUndoTicker(
    val undoBar: LinearLayout, val hook: KeyboardHook, val db: ClipboardDatabase, val pinned: Ref.BooleanRef,
    val pending: Ref.ObjectRef<*>, val status: TextView, val list: LinearLayout, val context: Context, val position: Ref.IntRef,
    val limit: Int, val scrollView: ScrollView, val scale: Float, val service: InputMethodService, val popup: PopupWindow,
) : KeyboardHook.UndoTicker() {
    override fun start() {
        undoBar.postDelayed(ClipboardPopupTask(undoBar, this, hook, db, pinned, pending, status, list, context, position, limit,
            scrollView, scale, service, popup), 1000)
    }
}

/** Shake to undo: a jolt past the threshold the sensitivity sets undoes the last toolbar change. */
class ShakeUndoListener(val hook: KeyboardHook, val context: Context, val threshold: Float) : SensorEventListener {
    private var last = 0L

    override fun onSensorChanged(event: SensorEvent) {
        val (x, y, z) = event.values
        val g = sqrt(x * x + y * y + z * z) / SensorManager.GRAVITY_EARTH
        val now = System.currentTimeMillis()
        if (g > threshold && now - last > 1000) {
            last = now
            Handler(Looper.getMainLooper()).post { onShake(hook, context) }
        }
    }

    override fun onAccuracyChanged(sensor: Sensor?, accuracy: Int) {}

    companion object {
        @JvmStatic fun onShake(hook: KeyboardHook, context: Context) {
            KeyboardHook.haptic(context)
            hook.undo()
        }
    }
}

/** Listens to the accelerometer; a sensitivity of 1 needs 1.5 g, of 0 needs 3.5 g. */
fun KeyboardHook.registerShake(context: Context) {
    val sm = context.getSystemService(SensorManager::class.java) ?: return
    val sensor = sm.getDefaultSensor(Sensor.TYPE_ACCELEROMETER) ?: return
    val sensitivity = prefs.all["shake_sensitivity"]?.toString()?.toFloatOrNull() ?: 0.5f
    sm.registerListener(ShakeUndoListener(this, context, 1.5f + (1 - sensitivity) * 2), sensor,
        SensorManager.SENSOR_DELAY_UI)
}
