/*
 * Posts real notifications of several shapes so the expansion engine can be checked against live
 * rows, then removes them again. post() makes sure both channels exist and picks a builder and a
 * posting helper from the notify kind of the SelfTestId. Every helper draws ids from nextId and
 * posts through postOne, which records each (tag, id) pair in the shared posted list. The helpers
 * return PostedNotification values built from sbnKey strings that the caller can match against
 * notification keys. Two cases schedule a later update or cancel on the main looper; cancelAll
 * drops those runnables if they are still pending.
 */
package io.github.gartano.autoexpand.selftest

import android.app.Notification
import android.app.NotificationChannel
import android.app.NotificationManager
import android.content.Context
import android.os.Handler
import android.os.Looper
import android.os.Process
import android.widget.RemoteViews
import androidx.core.app.NotificationCompat
import androidx.core.app.Person
import io.github.gartano.autoexpand.report.ReportCollector

/**
 * Posts a real notification per [SelfTestId] kind so AutoExpand's own
 * expansion engine is exercised on a genuine heads-up. Every posted (tag, id) pair is
 * kept locally so [cancelAll] can remove each row again.
 */
class SelfTestNotifier(private val context: Context) {

    /**
     * Bound to the main looper, so the delayed update and cancel runnables in updateDuringHud and
     * cancelDuringHud run on the main thread.
     */
    private val handler = Handler(Looper.getMainLooper())

    /**
     * Every (tag, id) pair we actually posted this session, so [cancelAll] can remove
     * each one by the exact (tag, id) we created. Guarded by [postedLock] because the
     * delayed update/cancel runnables touch it from the main looper.
     */
    private val posted = mutableListOf<Pair<String?, Int>>()
    /**
     * Lock object shared by postOne, cancelAll and the delayed cancel runnable; every read or
     * write of posted goes through it.
     */
    private val postedLock = Any()

    /**
     * Next id to hand out; it starts at ID_BASE and goes back to ID_BASE in cancelAll, so each
     * session reuses the same range starting at 4000.
     */
    private var nextId = ID_BASE

    // ── public API ───────────────────────────────────────────────────────────

    /** Lightest preflight: can we notify at all? */
    fun canPost(): Boolean {
        // Returns false both when there is no NotificationManager service and when the user has
        // turned notifications off for the app.
        val nm = context.getSystemService(NotificationManager::class.java) ?: return false
        return nm.areNotificationsEnabled()
    }

    /** Tear down every notification this feature posted. */
    fun cancelAll() {
        // Without a NotificationManager nothing is cancelled, and neither posted nor nextId is
        // reset.
        val nm = context.getSystemService(NotificationManager::class.java) ?: return
        // A pending delayed update or cancel is dropped, so it can't post a row after the teardown.
        handler.removeCallbacksAndMessages(null)
        // Cancel by the exact (tag,id) tuples we posted.
        val snapshot: List<Pair<String?, Int>>
        // Copying and clearing under the lock lets the cancel calls below run outside it, and a
        // second cancelAll call finds an empty list instead of cancelling the same rows again.
        synchronized(postedLock) {
            snapshot = posted.toList()
            posted.clear()
        }
        // Tagged rows have to be cancelled with their tag, because an id-only cancel does not
        // match a row that was posted with a tag.
        for ((tag, id) in snapshot) {
            try {
                if (tag == null) nm.cancel(id) else nm.cancel(tag, id)
            } catch (t: Throwable) {
                ReportCollector.noteRecoverable("selftest.cancel", t)
            }
        }
        // Defence in depth: sweep the whole id range we ever used, id-only.
        for (i in ID_BASE until nextId) {
            // After three posts nextId is 4003, so this loop cancels ids 4000, 4001 and 4002 with
            // no tag; the tagged HUD rows are removed only by the loop above. A failure on one id
            // is reported and the loop goes on.
            try { nm.cancel(i) } catch (t: Throwable) {
                ReportCollector.noteRecoverable("selftest.cancel.range", t)
            }
        }
        // Ids restart at 4000 on the next post, which is why the sweep above has to run before
        // this reset.
        nextId = ID_BASE
    }

    /**
     * (Re)create the two test channels. Idempotent — createNotificationChannel is a
     * no-op update if the channel already exists. Split into a HIGH (heads-up) and a
     * LOW (silent) channel so the shade-only [NotifyKind.SILENT] kind has a real
     * channel to post on.
     */
    fun ensureChannels() {
        // Calling this again with the same channel ids does not create duplicate channels, so
        // post() can call it before every notification.
        val nm = context.getSystemService(NotificationManager::class.java) ?: return
        nm.createNotificationChannel(
            NotificationChannel(CHANNEL_HIGH, "Self-test notifications (heads-up)",
                NotificationManager.IMPORTANCE_HIGH),
        )
        nm.createNotificationChannel(
            NotificationChannel(CHANNEL_LOW, "Self-test notifications (silent)",
                NotificationManager.IMPORTANCE_LOW),
        )
    }

    /** Post one case for [id]. Returns the notification keys the self-test should track. */
    fun post(id: SelfTestId): PostedNotification {
        // Always make sure the channels exist before the first notify().
        ensureChannels()
        // The millisecond timestamp makes each run's group key different, so group rows from an
        // earlier run that are still visible are not merged with this one. Only the group cases
        // use it.
        val runTag = "$GROUP_PREFIX.${System.currentTimeMillis()}"
        // The when has no else branch, so a new NotifyKind value will not compile until it is
        // mapped here. LOCKED_SINGLE reuses the big-text builder and differs only in its label.
        return when (id.notify) {
            NotifyKind.BIG_TEXT -> single(bigText(), "single")
            NotifyKind.MESSAGING -> single(messaging(), "messaging")
            NotifyKind.ONGOING -> single(ongoing(), "ongoing")
            NotifyKind.CUSTOM_REMOTE_VIEWS -> single(customRemoteViews(), "custom")
            NotifyKind.WHEN_ZERO -> single(whenZero(), "whenzero")
            NotifyKind.LOCKED_SINGLE -> single(bigText(), "locked")
            NotifyKind.GROUP -> silentGroup(runTag)
            NotifyKind.STALE_THEN_FRESH -> staleThenFresh(runTag)
            NotifyKind.GROUP_SUMMARY_FIRST -> groupSummaryFirst(runTag)
            NotifyKind.GROUP_CHILD_FIRST -> groupChildFirst(runTag)
            NotifyKind.UPDATE_SAME_KEY -> updateDuringHud()
            NotifyKind.CANCEL_DURING_HUD -> cancelDuringHud()
            NotifyKind.SILENT -> single(silent(), "silent")
        }
    }

    // ── builders ─────────────────────────────────────────────────────────────

    private fun base(channel: String = CHANNEL_HIGH): NotificationCompat.Builder {
        // Every builder starts from this one, so the icon and the auto-cancel flag apply to all
        // test rows unless a builder overrides them, as ongoing() does.
        val builder = NotificationCompat.Builder(context, channel)
        builder.setSmallIcon(android.R.drawable.ic_dialog_info)
        builder.setAutoCancel(true)
        return builder
    }

    /**
     * The default strings are used by single(); updateDuringHud and cancelDuringHud pass their own
     * so each version of the row can be told apart.
     */
    private fun bigText(
        title: String = "Self-test HUD",
        body: String = "First frame expanded body",
    ): Notification {
        val builder = base()
        builder.setContentTitle(title)
        builder.setContentText(body)
        builder.setWhen(System.currentTimeMillis())
        builder.setShowWhen(true)
        val style = NotificationCompat.BigTextStyle()
        style.bigText(
            "$body\nExpanded body line 1.\nExpanded body line 2.\n" +
                "If auto-expand is working this is visible without touching anything.",
        )
        builder.setStyle(style)
        return builder.build()
    }

    /**
     * The two participants are set up field by field in the same way, apart from the name string.
     */
    private fun messaging(): Notification {
        val me = Person.Builder()
        me.setName("You")
        me.setIcon(null)
        me.setUri(null)
        me.setKey(null)
        me.setBot(false)
        me.setImportant(false)
        val them = Person.Builder()
        them.setName("Test contact")
        them.setIcon(null)
        them.setUri(null)
        them.setKey(null)
        them.setBot(false)
        them.setImportant(false)
        val style = NotificationCompat.MessagingStyle(me.build())
        style.setConversationTitle("Test contact")
        // The timestamps are 60 s ago, 30 s ago and now, so the three messages are added oldest
        // first.
        style.addMessage("First message", System.currentTimeMillis() - 60_000, them.build())
        style.addMessage("Second message", System.currentTimeMillis() - 30_000, them.build())
        style.addMessage("Third message for the expanded view", System.currentTimeMillis(), them.build())
        val builder = base()
        builder.setContentTitle("Test contact")
        builder.setContentText("Third message for the expanded view")
        builder.setWhen(System.currentTimeMillis())
        builder.setShowWhen(true)
        builder.setStyle(style)
        return builder.build()
    }

    private fun ongoing(): Notification {
        val builder = base()
        builder.setContentTitle("Ongoing self-test")
        builder.setContentText("Ongoing / foreground-style notification")
        builder.setOngoing(true)
        // This false overrides the auto-cancel flag that base() passed as true, and
        // FLAG_ONGOING_EVENT is passed as true instead.
        builder.setAutoCancel(false)
        builder.setCategory(Notification.CATEGORY_SERVICE)
        builder.setWhen(System.currentTimeMillis())
        builder.setShowWhen(true)
        val style = NotificationCompat.BigTextStyle()
        style.bigText(
            "Ongoing notifications are usually exempt from dismiss rules; " +
                "the engine still has to expand the first frame.",
        )
        builder.setStyle(style)
        return builder.build()
    }

    private fun customRemoteViews(): Notification {
        // Uses the framework's simple_list_item_1 layout from the "android" package and fills its
        // text1 view, so the content view comes from a plain list row instead of a styled
        // template.
        val rv = RemoteViews("android", android.R.layout.simple_list_item_1).apply {
            setTextViewText(android.R.id.text1, "Custom RemoteViews — no expand arrow")
        }
        val builder = base()
        builder.setContentTitle("Custom RemoteViews")
        builder.setContentText("No expand arrow exists in this content view")
        builder.setWhen(System.currentTimeMillis())
        builder.setShowWhen(true)
        builder.setCustomContentView(rv)
        return builder.build()
    }

    private fun whenZero(): Notification {
        val builder = base()
        builder.setContentTitle("when=0 self-test")
        builder.setContentText("Notification.when is zero")
        // The time is set to 0 instead of the current time that the other builders use; the
        // expanded text spells out what the snapshot logic is expected to do with that value.
        builder.setWhen(0L)
        builder.setShowWhen(false)
        val style = NotificationCompat.BigTextStyle()
        style.bigText(
            "The body is fresh but Notification.when is zero; " +
                "the snapshot must fall back to the post time instead of vetoing this banner.",
        )
        builder.setStyle(style)
        return builder.build()
    }

    /**
     * Shade-only: posted on the low-importance channel so no heads-up banner is raised.
     * The expansion engine still has to open the row in the shade.
     */
    private fun silent(): Notification {
        // CHANNEL_LOW is created with IMPORTANCE_LOW in ensureChannels, which is what keeps this
        // row out of the heads-up path.
        val builder = base(CHANNEL_LOW)
        builder.setContentTitle("Silent self-test")
        builder.setContentText("Shade only — no heads-up banner")
        builder.setWhen(System.currentTimeMillis())
        builder.setShowWhen(true)
        val style = NotificationCompat.BigTextStyle()
        style.bigText("Shade-only notification: the row has to expand without a banner.")
        builder.setStyle(style)
        return builder.build()
    }

    // ── posting helpers (track what we posted for cancelAll) ─────────────────

    /** Posts one notification and returns its key as both the tracked and the watched key. */
    private fun single(notification: Notification, label: String): PostedNotification {
        // If there is no NotificationManager, both key lists come back empty and no id is used.
        val nm = context.getSystemService(NotificationManager::class.java)
            ?: return PostedNotification(emptyList(), emptyList())
        val id = nextId()
        postOne(nm, id, null, notification)
        val key = sbnKey(id, null)
        return PostedNotification(listOf(key), listOf(key))
    }

    /** Posts a notification and records the exact (tag, id) tuple so cancelAll can remove it. */
    private fun postOne(nm: NotificationManager, id: Int, tag: String?, notification: Notification) {
        // The row is recorded only after notify returns, so a notify that throws leaves nothing in
        // posted; the id range sweep in cancelAll still covers it because nextId has already moved
        // on.
        if (tag == null) nm.notify(id, notification) else nm.notify(tag, id, notification)
        synchronized(postedLock) { posted.add(tag to id) }
    }

    /** The `0|pkg|id|tag|uid` status-bar-notification key for a row we posted. */
    private fun sbnKey(id: Int, tag: String?): String {
        // For id 4000, no tag and uid 10123 this gives "0|<PKG>|4000|null|10123". A null tag is
        // written as the literal text "null".
        val uid = Process.myUid()
        val tagPart = tag ?: "null"
        return "0|$PKG|$id|$tagPart|$uid"
    }

    // ── group cases ──────────────────────────────────────────────────────────

    /**
     * A 2-child + summary group on the silent channel. Posts the two children first,
     * then the summary. Only the summary key is watched.
     */
    private fun silentGroup(runTag: String): PostedNotification {
        val nm = context.getSystemService(NotificationManager::class.java)
            ?: return PostedNotification(emptyList(), emptyList())
        val tracked = arrayOfNulls<String>(3)
        // Ids are taken summary first, so in a fresh session the summary is 4000 and the children
        // are 4001 and 4002, even though the children are posted before the summary.
        val summaryId = nextId()
        val childA = nextId()
        val childB = nextId()
        // Children first, then summary.
        postOne(nm, childA, null, groupChild(runTag, 1, CHANNEL_LOW))
        postOne(nm, childB, null, groupChild(runTag, 2, CHANNEL_LOW))
        postOne(nm, summaryId, null, groupSummary(runTag, CHANNEL_LOW))
        tracked[0] = sbnKey(summaryId, null)
        tracked[1] = sbnKey(childA, null)
        tracked[2] = sbnKey(childB, null)
        // All three slots are filled above, so filterNotNull keeps three keys. The summary key is
        // the only watched key and is also passed as the third argument.
        return PostedNotification(tracked.filterNotNull(), listOf(sbnKey(summaryId, null)), sbnKey(summaryId, null))
    }

    /** Inbox-style group summary for [runTag]. */
    private fun groupSummary(runTag: String, channel: String = CHANNEL_HIGH): Notification {
        val builder = base(channel)
        builder.setContentTitle("Self-test group")
        builder.setContentText("2 messages")
        builder.setWhen(System.currentTimeMillis())
        builder.setShowWhen(true)
        builder.setGroup(runTag)
        builder.setGroupSummary(true)
        // The summary's two style lines repeat the titles that groupChild gives for n = 1 and n =
        // 2.
        val style = NotificationCompat.InboxStyle()
        style.addLine("Group child 1")
        style.addLine("Group child 2")
        style.setBigContentTitle("2 messages")
        style.setSummaryText("2 messages")
        builder.setStyle(style)
        return builder.build()
    }

    /**
     * One old (5 min) child plus one fresh child under the same run group, plus the
     * summary. Only the fresh child is watched.
     */
    private fun staleThenFresh(runTag: String): PostedNotification {
        val nm = context.getSystemService(NotificationManager::class.java)
            ?: return PostedNotification(emptyList(), emptyList())
        val tracked = arrayOfNulls<String>(3)
        val staleId = nextId()
        val freshId = nextId()
        val summaryId = nextId()
        val stale = base(CHANNEL_HIGH)
        stale.setContentTitle("Stale child")
        // 5 × 60_000 = 300_000 ms, so the stale child's time is five minutes before the fresh
        // child's.
        stale.setWhen(System.currentTimeMillis() - 5 * 60_000) // 5 minutes old
        stale.setShowWhen(true)
        stale.setGroup(runTag)
        postOne(nm, staleId, null, stale.build())
        val fresh = base(CHANNEL_HIGH)
        fresh.setContentTitle("Fresh child")
        fresh.setWhen(System.currentTimeMillis())
        fresh.setShowWhen(true)
        fresh.setGroup(runTag)
        postOne(nm, freshId, null, fresh.build())
        // Unlike silentGroup, this summary and both children use the default heads-up channel.
        postOne(nm, summaryId, null, groupSummary(runTag))
        tracked[0] = sbnKey(staleId, null)
        tracked[1] = sbnKey(freshId, null)
        tracked[2] = sbnKey(summaryId, null)
        // The FRESH child is the watched expandable row.
        return PostedNotification(tracked.filterNotNull(), listOf(sbnKey(freshId, null)), sbnKey(summaryId, null))
    }

    /** Summary first, then both children. */
    private fun groupSummaryFirst(runTag: String): PostedNotification {
        val nm = context.getSystemService(NotificationManager::class.java)
            ?: return PostedNotification(emptyList(), emptyList())
        val tracked = arrayOfNulls<String>(3)
        val summaryId = nextId()
        val childA = nextId()
        val childB = nextId()
        // The summary goes out before either child exists; only the posting order differs from
        // groupChildFirst, and both return all three keys as watched.
        postOne(nm, summaryId, null, groupSummary(runTag))
        postOne(nm, childA, null, groupChild(runTag, 1))
        postOne(nm, childB, null, groupChild(runTag, 2))
        tracked[0] = sbnKey(summaryId, null)
        tracked[1] = sbnKey(childA, null)
        tracked[2] = sbnKey(childB, null)
        val keys = tracked.filterNotNull()
        // Every posted key is watched here, unlike silentGroup and staleThenFresh, which each
        // watch a single row.
        return PostedNotification(keys, keys, sbnKey(summaryId, null))
    }

    /** Same group, children posted BEFORE their summary. */
    private fun groupChildFirst(runTag: String): PostedNotification {
        val nm = context.getSystemService(NotificationManager::class.java)
            ?: return PostedNotification(emptyList(), emptyList())
        val tracked = arrayOfNulls<String>(3)
        val summaryId = nextId()
        val childA = nextId()
        val childB = nextId()
        // Ids are taken in the same order as in groupSummaryFirst, so the same slots hold the same
        // roles and only the posting order changes.
        postOne(nm, childA, null, groupChild(runTag, 1))
        postOne(nm, childB, null, groupChild(runTag, 2))
        postOne(nm, summaryId, null, groupSummary(runTag))
        tracked[0] = sbnKey(summaryId, null)
        tracked[1] = sbnKey(childA, null)
        tracked[2] = sbnKey(childB, null)
        val keys = tracked.filterNotNull()
        return PostedNotification(keys, keys, sbnKey(summaryId, null))
    }

    /** A grouped big-text child notification. */
    private fun groupChild(runTag: String, n: Int, channel: String = CHANNEL_HIGH): Notification {
        // The title and both body strings change with n, and any n other than 1 gets the
        // second-child text.
        val builder = base(channel)
        builder.setContentTitle("Group child $n")
        builder.setContentText(if (n == 1) "First child message" else "Second child message")
        builder.setWhen(System.currentTimeMillis())
        builder.setShowWhen(true)
        builder.setGroup(runTag)
        val style = NotificationCompat.BigTextStyle()
        style.bigText(
            if (n == 1) "First child, expanded body text." else "Second child, expanded body text.",
        )
        builder.setStyle(style)
        return builder.build()
    }

    /**
     * Post an update-during-HUD pair. Version 1 is posted and tracked; version 2 is
     * posted under the SAME key after a beat to simulate an app update mid-expansion.
     */
    private fun updateDuringHud(): PostedNotification {
        val nm = context.getSystemService(NotificationManager::class.java)
            ?: return PostedNotification(emptyList(), emptyList())
        val id = nextId()
        // The fixed tag "ae_update_hud" plus the id makes the key that the delayed repost reuses,
        // so the second version replaces the first row instead of adding a new one.
        postOne(nm, id, "ae_update_hud", bigText("Update during HUD", "First version"))
        // Update under the same key after a beat, on the main looper.
        handler.postDelayed({
            try {
                // This goes through postOne again, so posted holds the same pair twice; cancelAll
                // cancels each entry and catches any failure.
                postOne(nm, id, "ae_update_hud", bigText("Update during HUD", "Second version, newer content"))
            } catch (t: Throwable) {
                ReportCollector.noteRecoverable("selftest.update", t)
            }
        }, UPDATE_DELAY_MS)
        // The key is the same for both versions, so the caller watches one row across the update.
        val key = sbnKey(id, "ae_update_hud")
        return PostedNotification(listOf(key), listOf(key))
    }

    /** Post a notification, then cancel it shortly after. Returns the HUD key. */
    private fun cancelDuringHud(): PostedNotification {
        val nm = context.getSystemService(NotificationManager::class.java)
            ?: return PostedNotification(emptyList(), emptyList())
        val id = nextId()
        // The HUD row is posted with the tag "ae_cancel_hud", so the delayed cancel and the key
        // below both need that same tag.
        postOne(nm, id, "ae_cancel_hud", bigText("Cancel during HUD", "Posted, then cancelled"))
        handler.postDelayed({
            try {
                // Runs 700 ms after posting, on the main looper, while the heads-up for the row is
                // likely still showing.
                nm.cancel("ae_cancel_hud", id)
                // Pair compares by value, so a newly built pair removes the recorded entry and
                // cancelAll will not cancel this row a second time.
                synchronized(postedLock) { posted.remove("ae_cancel_hud" to id) }
            } catch (t: Throwable) {
                ReportCollector.noteRecoverable("selftest.cancel.hud", t)
            }
        }, CANCEL_DELAY_MS)
        val key = sbnKey(id, "ae_cancel_hud")
        return PostedNotification(listOf(key), listOf(key))
    }

    /**
     * Returns the current value and then adds one, so the first call in a session returns 4000.
     */
    private fun nextId(): Int = nextId++

    companion object {
        const val CHANNEL_HIGH = "ae_report_high"   // IMPORTANCE_HIGH — heads-up
        const val CHANNEL_LOW = "ae_report_low"     // IMPORTANCE_LOW  — shade only

        private const val PKG = "io.github.gartano.autoexpand"
        // Start of the id range that posts use and that cancelAll sweeps.
        private const val ID_BASE = 4000
        private const val GROUP_PREFIX = "$PKG.SELFTEST"

        /** Delay before the cancel-during-HUD row is removed. */
        private const val CANCEL_DELAY_MS = 700L

        /** Delay before the update-during-HUD second version is posted. */
        private const val UPDATE_DELAY_MS = 500L
    }
}
