/*
 * Asks the system UI process for a diagnostic text dump over an ordered broadcast, waits a bounded
 * time for the reply, and keeps the latest non-blank reply on disk. request sends the broadcast
 * with a one-shot receiver that stores the final result data in a shared slot and releases a
 * latch, while the calling thread blocks on that latch and then saves and returns the text or an
 * error code. lastDump reads back what save last wrote, so it returns null until a request has
 * succeeded.
 */
package io.github.gartano.autoexpand.report

import android.app.Activity
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.os.Handler
import android.os.Looper
import android.util.Log
import io.github.gartano.autoexpand.hook.notif.diag.DIAG_ACTION

import java.io.File
import java.util.concurrent.CountDownLatch
import java.util.concurrent.TimeUnit

object DiagClient {
    private const val SYSTEM_UI = "com.android.systemui"
    private const val KEEP_FILES = 10
    /**
     * Seven days in milliseconds: 7 * 24 * 60 * 60 * 1000 = 604,800,000.
     */
    private const val KEEP_MS = 7 * 24 * 60 * 60 * 1000L
    private const val TIMEOUT_MS = 8_000L

    /**
     * save and lastDump both go through this path, so a read sees the most recent successful
     * write.
     */
    private fun lastDumpFile(context: Context): File =
        File(File(context.filesDir, "diag"), "last-dump.txt")

    /**
     * A missing file and a failed read both give null; a failure is logged only by its exception
     * class name.
     */
    fun lastDump(context: Context): String? = runCatching {
        val file = lastDumpFile(context)
        if (file.isFile) file.readText() else null
    }.onFailure { throwable ->
        Log.d("AutoExpand", "diag last dump read failed: " + throwable.javaClass.simpleName)
    }.getOrNull()

    /**
     * The reply is delivered on the main looper, so the caller must wait on another thread;
     * waiting on the main thread holds back delivery until the timeout. No exception escapes,
     * because every failure becomes a DiagResult with an error code.
     */
    fun request(context: Context, timeoutMs: Long = TIMEOUT_MS): DiagResult {
        val latch = CountDownLatch(1)
        // The receiver writes its reply into this one-slot array before counting down, so once
        // await returns true the waiting thread can read it.
        val result = arrayOfNulls<String>(1)
        val receiver = object : BroadcastReceiver() {
            override fun onReceive(ctx: Context, intent: Intent) {
                // resultData is whatever the receivers earlier in the ordered chain left, or null
                // if none of them set it.
                result[0] = resultData
                latch.countDown()
            }
        }

        return runCatching {
            val intent = Intent(DIAG_ACTION).setPackage(SYSTEM_UI)
            context.sendOrderedBroadcast(
                intent,
                null,
                receiver,
                Handler(Looper.getMainLooper()),
                Activity.RESULT_OK,
                null,
                null,
            )
            // The error code carries the wait, so with the default 8000 ms it reads
            // timeout-8000ms.
            if (!latch.await(timeoutMs, TimeUnit.MILLISECONDS)) {
                return@runCatching DiagResult(null, "timeout-${timeoutMs}ms")
            }
            val text = result[0]
            // A blank reply is not saved, so lastDump keeps returning the previous good dump.
            if (text.isNullOrBlank()) {
                DiagResult(null, "empty-result")
            } else {
                save(context, text)
                DiagResult(text, null)
            }
        }.getOrElse { throwable ->
            DiagResult(null, "broadcast:${throwable.javaClass.simpleName}")
        }
    }

    private fun save(context: Context, text: String) {
        val dir = File(context.filesDir, "diag")
        dir.mkdirs()
        lastDumpFile(context).writeText(text)
        // Any file whose modification time is older than now minus seven days is pruned, even one
        // of the newest ten.
        val cutoff = System.currentTimeMillis() - KEEP_MS
        // Newest first: everything past KEEP_FILES or older than KEEP_MS is pruned.
        val files = dir.listFiles()?.sortedByDescending { it.lastModified() }.orEmpty()
        files.forEachIndexed { index, file ->
            val tooManyByCount = index >= KEEP_FILES
            val tooOld = file.lastModified() < cutoff
            if (tooManyByCount || tooOld) {
                if (!file.delete()) Log.d("AutoExpand", "diag prune kept " + file.name)
            }
        }
    }
}
