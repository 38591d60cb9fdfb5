/*
 * The app's side of the settings that the hooks read in other processes (hook/PrefsBridge). The
 * hooks read the prefs file itself, so it is written to disk and left world-readable, with the
 * data folders on its path searchable. A changed setting is also broadcast as a key and a string
 * value, so a running hook can take it at once without reading the file again.
 */
package io.github.gartano.autoexpand

import android.content.Context
import android.content.Intent
import java.io.File

internal object ModulePrefsWriter {
    /** Action of the broadcast that carries one changed setting to the hooked processes. */
    const val ACTION_PREF_CHANGED = "io.github.gartano.autoexpand.action.PREF_CHANGED"
    const val EXTRA_KEY = "key"
    const val EXTRA_VALUE = "value"
    /** MainActivity.PREFS, the file every setting is kept in (MainActivity builds later). */
    const val PREFS = "prefs"

    /** Sends one setting as strings, e.g. "excluded_apps" with "a.b\nc.d" or a flag as "1"/"0". */
    fun broadcastPref(context: Context, key: String, value: String) {
        context.sendBroadcast(
            Intent(ACTION_PREF_CHANGED)
                .addFlags(Intent.FLAG_RECEIVER_FOREGROUND)
                .putExtra(EXTRA_KEY, key)
                .putExtra(EXTRA_VALUE, value)
        )
    }

    /**
     * Writes the prefs to disk now. commit() runs after every apply() still queued, so the file
     * holds all edits made so far when this returns; then the file is made readable.
     */
    fun writePrefsFile(context: Context) {
        context.getSharedPreferences(PREFS, Context.MODE_PRIVATE).edit().commit()
        makeReadable(context)
    }

    /**
     * Callers have just apply()'d an edit, and SharedPreferences replaces the file on each write
     * with private permissions, so the file is written first and only then opened to others.
     */
    fun makePrefsWorldReadable(context: Context) = writePrefsFile(context)

    private fun makeReadable(context: Context) {
        val dataDir = File(context.applicationInfo.dataDir)
        val dir = File(dataDir, "shared_prefs")
        // Folders need the search bit for a path through them to resolve; the file needs read.
        for (d in listOf(dataDir, dir)) d.setExecutable(true, false)
        dir.setReadable(true, false)
        File(dir, "$PREFS.xml").setReadable(true, false)
    }
}
