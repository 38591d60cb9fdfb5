/*
 * The keyboard's clipboard history, kept in an SQLite file in the keyboard's own data folder.
 * Each row is one clip: text, or an image file from ClipboardImageStore, with a pinned flag.
 * Newest first; pinned entries survive clearing and the count limit.
 */
package io.github.gartano.autoexpand

import android.content.ContentValues
import android.content.Context
import android.database.sqlite.SQLiteDatabase
import android.database.sqlite.SQLiteOpenHelper
import java.util.ArrayList

class ClipboardDatabase(context: Context) : SQLiteOpenHelper(context, "clipboard_history.db", null, 1) {
    data class Entry(val id: Long, val text: String, val imagePath: String?, val pinned: Boolean, val time: Long) {
        val isImage: Boolean get() = imagePath != null
    }

    override fun onCreate(db: SQLiteDatabase) {
        db.execSQL("CREATE TABLE clips (id INTEGER PRIMARY KEY AUTOINCREMENT, text TEXT NOT NULL, image TEXT, pinned INTEGER NOT NULL DEFAULT 0, time INTEGER NOT NULL)")
    }

    override fun onUpgrade(db: SQLiteDatabase, oldVersion: Int, newVersion: Int) {}

    /** Adds a clip (a text repeated moves to the top instead) and returns its id. */
    fun add(text: String, imagePath: String? = null): Long {
        if (imagePath == null) writableDatabase.delete("clips", "text = ? AND image IS NULL AND pinned = 0", arrayOf(text))
        return writableDatabase.insert("clips", null, ContentValues().apply {
            put("text", text); put("image", imagePath); put("pinned", 0); put("time", System.currentTimeMillis())
        })
    }

    fun query(pinnedOnly: Boolean = false): ArrayList<Entry> {
        val out = ArrayList<Entry>()
        readableDatabase.query("clips", null, if (pinnedOnly) "pinned = ?" else null, if (pinnedOnly) arrayOf("1") else null,
            null, null, "pinned DESC, time DESC, id DESC").use { c ->
            while (c.moveToNext()) out += Entry(c.getLong(0), c.getString(1), c.getString(2), c.getInt(3) != 0, c.getLong(4))
        }
        return out
    }

    fun setPinned(id: Long, pinned: Boolean) {
        writableDatabase.update("clips", ContentValues().apply { put("pinned", if (pinned) 1 else 0) }, "id = ?", arrayOf(id.toString()))
    }

    fun delete(id: Long) = writableDatabase.delete("clips", "id = ?", arrayOf(id.toString()))

    /** Removes every unpinned entry and hands them back, so an undo can put them in again. */
    fun clearUnpinned(): List<Entry> = query().filter { !it.pinned }.onEach { delete(it.id) }

    fun restore(entries: List<Entry>) {
        for (e in entries) writableDatabase.insert("clips", null, ContentValues().apply {
            put("id", e.id); put("text", e.text); put("image", e.imagePath); put("pinned", if (e.pinned) 1 else 0); put("time", e.time)
        })
    }

    /** Keeps at most max unpinned text entries; returns the ids removed. */
    fun trim(max: Int): List<Long> =
        query().filter { !it.pinned && !it.isImage }.drop(max).map { it.id }.onEach { delete(it) }
}
