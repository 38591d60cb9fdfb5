/*
 * Watches the screenshots folder and puts each new screenshot into the clipboard history as an
 * image entry (when the keyboard page keeps images). The file observer hands each new file to
 * onScreenshotFile on the main thread (as ServiceRunnable selector 0 does).
 */
package io.github.gartano.autoexpand

import android.graphics.BitmapFactory
import android.os.Environment
import android.os.FileObserver
import android.os.Handler
import android.os.Looper
import java.io.File

class ClipboardScreenshotWatcher(val hook: KeyboardHook, val dir: File = File(
    Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES), "Screenshots")) {
    private var observer: FileObserver? = null

    fun attachFileObserver() {
        observer = ScreenshotFileObserver(this).also { it.startWatching() }
    }

    fun detach() { observer?.stopWatching(); observer = null }
}

/** attachFileObserver's observer: each screenshot written is handed to onScreenshotFile. */
class ScreenshotFileObserver(val watcher: ClipboardScreenshotWatcher) :
    FileObserver(watcher.dir, CLOSE_WRITE or MOVED_TO) {
    override fun onEvent(event: Int, path: String?) {
        if (path != null) Handler(Looper.getMainLooper()).post { onScreenshotFile(watcher, File(watcher.dir, path)) }
    }

    companion object {
        @JvmStatic fun onScreenshotFile(watcher: ClipboardScreenshotWatcher, file: File) {
            val bitmap = BitmapFactory.decodeFile(file.path) ?: return
            watcher.hook.addImage(bitmap)
        }
    }
}
