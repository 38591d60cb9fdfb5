/*
 * The Snapper's history store: one SQLite table of kept shots (PNG bytes, the text recognised in
 * them, when they were taken and whether they are starred). Values always go in as parameters.
 * insert keeps at most the set number of unstarred shots, dropping the oldest first.
 */
package io.github.gartano.autoexpand

import android.content.ContentValues
import android.content.Context
import android.database.sqlite.SQLiteDatabase
import android.database.sqlite.SQLiteOpenHelper

class SnapHistoryDb(context: Context) : SQLiteOpenHelper(context, "snap_history.db", null, 1) {

    /** One kept shot as the history screen shows it. */
    data class Entry(val id: Long, val time: Long, val text: String, val png: ByteArray, val starred: Boolean)

    override fun onCreate(db: SQLiteDatabase) {
        db.execSQL("CREATE TABLE shots (id INTEGER PRIMARY KEY AUTOINCREMENT, time INTEGER, text TEXT, png BLOB, starred INTEGER DEFAULT 0)")
    }

    override fun onUpgrade(db: SQLiteDatabase, oldVersion: Int, newVersion: Int) = Unit

    fun insert(png: ByteArray, text: String, limit: Int): Long {
        val db = writableDatabase
        val id = db.insert("shots", null, ContentValues().apply {
            put("time", System.currentTimeMillis()); put("text", text); put("png", png); put("starred", 0)
        })
        db.execSQL(
            "DELETE FROM shots WHERE starred = 0 AND id NOT IN (SELECT id FROM shots WHERE starred = 0 ORDER BY id DESC LIMIT ?)",
            arrayOf<Any>(limit.coerceAtLeast(1)),
        )
        return id
    }

    fun all(): List<Entry> = readableDatabase.rawQuery(
        "SELECT id, time, text, png, starred FROM shots ORDER BY id DESC", null,
    ).use { c ->
        buildList { while (c.moveToNext()) add(Entry(c.getLong(0), c.getLong(1), c.getString(2) ?: "", c.getBlob(3), c.getInt(4) != 0)) }
    }

    fun delete(id: Long) {
        writableDatabase.delete("shots", "id = ?", arrayOf(id.toString()))
    }

    fun setStarred(id: Long, starred: Boolean) {
        writableDatabase.update("shots", ContentValues().apply { put("starred", if (starred) 1 else 0) }, "id = ?", arrayOf(id.toString()))
    }
}
