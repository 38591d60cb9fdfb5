/*
 * Files of the images kept in the clipboard history: each copied image is saved as PNG under the
 * keyboard's files folder, named by the MD5 of its bytes (so the same image is kept once), and the
 * oldest image entries go when the count or megabyte limit of the keyboard page is passed.
 */
package io.github.gartano.autoexpand

import android.content.Context
import android.graphics.Bitmap
import java.io.ByteArrayOutputStream
import java.io.File
import java.security.MessageDigest

class ClipboardImageStore(context: Context) {
    val dir = File(context.filesDir, "clip_images").apply { mkdirs() }

    /** Saves the bitmap and returns its file. */
    fun save(bitmap: Bitmap): File {
        val bytes = ByteArrayOutputStream().also { bitmap.compress(Bitmap.CompressFormat.PNG, 100, it) }.toByteArray()
        val name = MessageDigest.getInstance("MD5").digest(bytes).joinToString("") { formatByte(it) }
        return File(dir, "$name.png").apply { if (!exists()) writeBytes(bytes) }
    }

    /**
     * Drops the oldest image entries until at most maxCount remain and their files take at most
     * maxMb megabytes; each dropped id goes to onDelete, and its file is removed.
     */
    fun applyLimits(entries: List<ClipboardDatabase.Entry>, maxCount: Int, maxMb: Float, onDelete: (Long) -> Unit) {
        var total = 0L
        entries.filter { it.isImage && !it.pinned }.forEachIndexed { i, e ->
            val f = File(e.imagePath!!)
            total += f.length()
            if (i >= maxCount || total > maxMb * 1024 * 1024) { onDelete(e.id); f.delete() }
        }
    }

    companion object {
        @JvmStatic fun formatByte(b: Byte): String = "%02x".format(b)
    }
}
