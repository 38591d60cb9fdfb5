/*
 * Sends notification-hook logging through one shared tag. `d` writes only to logcat and only while
 * `enabled` is set. `e` and `i` always record into DiagLog first, then write to logcat.
 */
package io.github.gartano.autoexpand.hook.notif

import io.github.gartano.autoexpand.hook.notif.diag.DiagLog

/**
 * Tagged-log helper for the notif/ tree with a single shared TAG and an
 * [enabled]-gated `d` for verbose diagnostics.
 */
object NotifLog {
    const val TAG = "AENotif"

    /**
     * Toggles `d()` Log.d output. `e()` and `i()` persist into the diagnostic
     * buffer ([DiagLog]) regardless of this flag. Defaults to `false`.
     */
    @Volatile
    var enabled: Boolean = false

    /**
     * Debug-level log (verbose). Signature matches `android.util.Log.d(tag, msg)`
     * with `tag` fixed to [TAG] — call sites supply only the message body.
     * Gated on [enabled] so suppressed sites never build the message.
     */
    @Suppress("NOTHING_TO_INLINE")
    inline fun d(msg: () -> String) {
        if (enabled) android.util.Log.d(TAG, msg())
    }

    /**
     * Error-level log with optional exception. Persists to DiagLog with the
     * throwable's class name appended.
     */
    fun e(msg: String, t: Throwable? = null) {
        DiagLog.add('E', if (t != null) "$msg: ${t.javaClass.name}" else msg)
        // Logcat receives the whole throwable with its stack trace. The DiagLog entry above keeps
        // only the exception's class name, not its message.
        if (t != null) android.util.Log.e(TAG, msg, t) else android.util.Log.e(TAG, msg)
    }

    /**
     * Info-level log. Persists to DiagLog and writes to logcat at debug level.
     */
    fun i(msg: String) {
        DiagLog.add('I', msg)
        android.util.Log.d(TAG, msg)
    }
}
