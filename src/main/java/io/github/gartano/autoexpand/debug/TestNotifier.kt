/*
 * Posts sample notifications of sixteen kinds and removes them again. post() runs postNow() at
 * once or later on a main-thread handler, and postNow() builds the notifications for the chosen
 * Kind. Every notify call goes through postOne(), which posts, records the tag and id in posted,
 * and logs a status-bar-style key. Some kinds post several notifications in a fixed order, or
 * schedule a later update or cancel on the same handler. cancelAll() removes every recorded pair
 * plus every untagged id handed out since the last reset, then resets the id counter.
 */
package io.github.gartano.autoexpand.debug

import android.app.Notification
import android.app.NotificationManager
import android.app.Person
import android.content.Context
import android.os.Handler
import android.os.Looper
import android.os.SystemClock
import android.util.Log
import android.widget.RemoteViews

/** Posts test notifications of several kinds and cancels them again. */
object TestNotifier {

    /**
     * Used only inside sbnKey(), so it affects log lines and not what is posted.
     */
    private const val PKG = "io.github.gartano.autoexpand"
    const val CHANNEL_HIGH = "ae_test_high"
    const val CHANNEL_LOW = "ae_test_low"
    private const val TAG = "AETest"
    /**
     * Shared by Group, StaleThenFresh and GroupSummaryFirst, so their children and summaries all
     * fall into one group; LoneGroupChild adds a suffix to get a group of its own.
     */
    private const val GROUP_KEY = "io.github.gartano.autoexpand.TEST_GROUP"
    /**
     * Measured from the first post of that kind; the update and the cancel both run on the
     * main-thread handler.
     */
    private const val UPDATE_DELAY_MS = 500L
    private const val CANCEL_DELAY_MS = 700L

    /** The test cases, each with a label and a short description. */
    enum class Kind(val label: String, val description: String) {
        /**
         * postNow() has one branch per entry, so a new entry needs its own branch there.
         */
        BigText("Long message", "One notification with a long body."),
        Messaging("Chat message", "Looks like a chat app."),
        Inbox("List message", "A list with five short lines."),
        LongText("Very long message", "Checks the pop-up line limit."),
        Group("Group of 3", "A summary and two messages."),
        StaleThenFresh("Old, then new", "A new message arrives in an old group."),
        AutoGroupFlood("Five messages", "Checks if the phone groups them."),
        Silent("Quiet message", "No pop-up, only in the shade."),
        LoneGroupChild("One group message", "A group with one message and no summary."),
        HeadsUpSingle("Pop-up message", "A long message that opens at once."),
        UpdateDuringHud("Message update", "The same message changes while open."),
        GroupSummaryFirst("Group, summary first", "Summary shown before the messages."),
        WhenZero("No-time message", "A message with an empty time field."),
        Ongoing("Pinned message", "A message that stays until removed."),
        CustomRemoteViews("Custom layout", "A message with a custom look."),
        CancelDuringHud("Message disappears", "Removed while the pop-up is open.");
    }

    /**
     * Runs delayed posts from post(), the second version in UpdateDuringHud and the removal in
     * CancelDuringHud, all on the main thread.
     */
    private val handler = Handler(Looper.getMainLooper())

    // Every post takes a new id from this range, so repeated taps post new
    // notifications instead of updating an earlier one in place.
    private const val ID_BASE = 2000
    /**
     * Example: from a fresh start, one Group post uses ids 2000, 2001 and 2002 and leaves the
     * counter at 2003; cancelAll() sets it back to 2000.
     */
    private var nextId = ID_BASE
    private fun nextId(): Int = nextId++

    // Tag and id of everything posted, so cancelAll() can remove it again.
    private val posted = ArrayList<Pair<String?, Int>>() // tag, id
    /**
     * Guards posted, because postOne() can run on the caller's thread when the delay is zero or
     * less, and on the main thread otherwise.
     */
    private val postedLock = Any()

    /**
     * With delayMs of zero or less the post happens on the calling thread before this returns; the
     * delayed lambda keeps only the application context, not the caller's.
     */
    fun post(context: Context, kind: Kind, delayMs: Long) {
        val appCtx = context.applicationContext
        if (delayMs <= 0L) {
            postNow(appCtx, kind)
        } else {
            handler.postDelayed({ postNow(appCtx, kind) }, delayMs)
        }
    }

    /**
     * Every notification starts from these defaults; a caller can override them afterwards, as
     * ongoing() does with auto-cancel.
     */
    private fun base(context: Context, channel: String = CHANNEL_HIGH): Notification.Builder =
        Notification.Builder(context, channel)
            .setSmallIcon(android.R.drawable.ic_dialog_info)
            .setAutoCancel(true)
            .setVisibility(Notification.VISIBILITY_PUBLIC)

    /**
     * Key form is user|package|id|tag|uid, with "null" for a missing tag; id 2000 untagged gives
     * "0|io.github.gartano.autoexpand|2000|null|<uid>".
     */
    private fun sbnKey(id: Int, tag: String?): String =
        "0|$PKG|$id|${tag ?: "null"}|${android.os.Process.myUid()}"

    private fun postOne(
        nm: NotificationManager,
        kind: Kind,
        id: Int,
        notification: Notification,
        tag: String? = null,
    ) {
        // The tag and id together name a notification, so posting again with the same pair
        // replaces it in place, which UpdateDuringHud relies on.
        if (tag == null) nm.notify(id, notification) else nm.notify(tag, id, notification)
        // Recorded only after notify returns; if notify throws, the pair is not kept. Reposting
        // the same pair adds it again, so the list can hold duplicates.
        synchronized(postedLock) { posted.add(tag to id) }
        Log.d(TAG, "AETest post kind=${kind.name} key=${sbnKey(id, tag)} t=${SystemClock.uptimeMillis()}")
    }

    private fun cancelOne(nm: NotificationManager, kind: Kind, id: Int, tag: String?) {
        if (tag == null) nm.cancel(id) else nm.cancel(tag, id)
        // remove() drops only the first matching entry.
        synchronized(postedLock) { posted.remove(tag to id) }
        Log.d(TAG, "AETest cancel kind=${kind.name} key=${sbnKey(id, tag)} t=${SystemClock.uptimeMillis()}")
    }

    /** Cancel everything this object has posted, including group children. */
    fun cancelAll(context: Context) {
        val nm = context.getSystemService(NotificationManager::class.java) ?: return
        // Takes a copy and clears under the lock, then cancels outside it; pairs posted meanwhile
        // stay for the next call.
        val toCancel = synchronized(postedLock) {
            val copy = posted.toList()
            posted.clear()
            copy
        }
        for ((tag, id) in toCancel) {
            // Each cancel is wrapped on its own, so one failure does not skip the rest.
            safe { if (tag == null) nm.cancel(id) else nm.cancel(tag, id) }
        }
        // Also cancel every untagged id handed out since the last reset.
        for (id in ID_BASE until nextId) safe { nm.cancel(id) }
        nextId = ID_BASE
    }

    /**
     * Any exception inside the when is discarded by safe(), so a kind that posts several
     * notifications stops at the failing one.
     */
    private fun postNow(context: Context, kind: Kind) {
        val nm = context.getSystemService(NotificationManager::class.java) ?: return
        safe {
            when (kind) {
                Kind.BigText -> postOne(nm, kind, nextId(), bigText(context))
                Kind.Messaging -> postOne(nm, kind, nextId(), messaging(context))
                Kind.Inbox -> postOne(nm, kind, nextId(), inbox(context))
                Kind.LongText -> postOne(nm, kind, nextId(), longText(context))
                Kind.Group -> postGroup(nm, context)
                Kind.StaleThenFresh -> postStaleThenFresh(nm, context)
                // Five separate ids with no group, posted back to back; it + 1 numbers them 1 to
                // 5.
                Kind.AutoGroupFlood -> repeat(5) { postOne(nm, kind, nextId(), flood(context, it + 1)) }
                Kind.Silent -> postOne(nm, kind, nextId(), silent(context))
                // Arguments are evaluated left to right, so nextId() has already advanced when
                // loneGroupChild() reads the field. Id 2003 gives a group key ending ".lone.2004",
                // and no summary is posted for that group.
                Kind.LoneGroupChild -> postOne(nm, kind, nextId(), loneGroupChild(context))
                Kind.HeadsUpSingle -> postOne(nm, kind, nextId(), headsUpSingle(context))
                Kind.UpdateDuringHud -> postUpdateDuringHud(nm, context)
                Kind.GroupSummaryFirst -> postGroupSummaryFirst(nm, context)
                Kind.WhenZero -> postOne(nm, kind, nextId(), whenZero(context))
                Kind.Ongoing -> postOne(nm, kind, nextId(), ongoing(context))
                Kind.CustomRemoteViews -> postOne(nm, kind, nextId(), customRemoteViews(context))
                Kind.CancelDuringHud -> postCancelDuringHud(nm, context)
            }
        }
    }

    /** Long message — BigTextStyle (expandable). The normal one. */
    private fun bigText(context: Context): Notification =
        base(context)
            .setContentTitle("Sara")
            .setContentText("Running late")
            .setStyle(Notification.BigTextStyle().bigText(
                "Hey, I’m running about ten minutes late. The train was delayed and " +
                "I missed the first one. I’ll come straight to the cafe — order " +
                "me a flat white if you get there first. See you soon."))
            .build()

    /** Chat — MessagingStyle with three messages. */
    private fun messaging(context: Context): Notification {
        val me = Person.Builder().setName("You").build()
        val sara = Person.Builder().setName("Sara").build()
        // The style's user is "You", and all three messages come from the other person, timed 60 s
        // ago, 30 s ago and now.
        val style = Notification.MessagingStyle(me)
            .setConversationTitle("Sara")
            .addMessage("Hello", System.currentTimeMillis() - 60_000, sara)
            .addMessage("Are we still on for lunch?", System.currentTimeMillis() - 30_000, sara)
            .addMessage("Yes, see you at one.", System.currentTimeMillis(), sara)
        return base(context)
            .setContentTitle("Sara")
            .setContentText("Yes, see you at one.")
            .setStyle(style)
            .build()
    }

    /** List — InboxStyle with five lines. */
    private fun inbox(context: Context): Notification =
        base(context)
            .setContentTitle("List message")
            .setContentText("5 new items")
            .setStyle(Notification.InboxStyle()
                .addLine("Line one").addLine("Line two").addLine("Line three")
                .addLine("Line four").addLine("Line five"))
            .build()

    /** Very long text — fourteen lines in a BigTextStyle. */
    private fun longText(context: Context): Notification =
        base(context)
            .setContentTitle("Very long message")
            .setContentText("Checks the pop-up line limit")
            .setStyle(Notification.BigTextStyle()
                .bigText((1..14).joinToString("\n") { "Line $it of a long message." }))
            .build()

    /** One of five ungrouped messages posted in a row. */
    private fun flood(context: Context, n: Int): Notification =
        base(context)
            .setContentTitle("Message $n")
            .setContentText("No group")
            .setStyle(Notification.BigTextStyle().bigText("Message $n of 5, with a longer body."))
            .build()

    /** Two grouped children, then their summary. */
    private fun postGroup(nm: NotificationManager, context: Context) {
        // Children come first and the summary last; postGroupSummaryFirst() uses the reverse
        // order.
        postOne(nm, Kind.Group, nextId(), groupChild(context, 1))
        postOne(nm, Kind.Group, nextId(), groupChild(context, 2))
        postOne(nm, Kind.Group, nextId(), groupSummary(context))
    }

    // A five-minute-old grouped message, then a fresh one in the same group,
    // then the summary.
    private fun postStaleThenFresh(nm: NotificationManager, context: Context) {
        // The first message is dated five minutes back and the second now, and both show their
        // time. Both join the same group the Group kind uses.
        val fiveMinAgo = System.currentTimeMillis() - 5 * 60_000L
        val oldId = nextId()
        val old = base(context)
            .setContentTitle("Sara")
            .setContentText("Sent five minutes ago")
            .setWhen(fiveMinAgo)
            .setShowWhen(true)
            .setGroup(GROUP_KEY)
            .build()
        postOne(nm, Kind.StaleThenFresh, oldId, old)

        val freshId = nextId()
        val fresh = base(context)
            .setContentTitle("Sara")
            .setContentText("Just arrived")
            .setWhen(System.currentTimeMillis())
            .setShowWhen(true)
            .setGroup(GROUP_KEY)
            .build()
        postOne(nm, Kind.StaleThenFresh, freshId, fresh)

        postOne(nm, Kind.StaleThenFresh, nextId(), groupSummary(context))
    }

    /**
     * i == 1 selects the first child's texts; any other value gives the second child's.
     */
    private fun groupChild(context: Context, i: Int): Notification =
        base(context)
            .setContentTitle(if (i == 1) "Sara" else "Team chat")
            .setContentText(if (i == 1) "Are you free now?" else "Three new messages")
            .setStyle(Notification.BigTextStyle().bigText(
                if (i == 1) "Are you free now?" else "Three new messages in the team chat."))
            .setGroup(GROUP_KEY)
            .build()

    /** One grouped message whose group never gets a summary. */
    private fun loneGroupChild(context: Context): Notification =
        base(context)
            .setContentTitle("Sara")
            .setContentText("One message in this group")
            .setStyle(Notification.BigTextStyle().bigText("One message in a group with no summary."))
            .setGroup("$GROUP_KEY.lone.$nextId")
            .build()

    /**
     * The only builder that marks a notification as the group summary; Group, StaleThenFresh and
     * GroupSummaryFirst each post it once.
     */
    private fun groupSummary(context: Context): Notification =
        base(context)
            .setContentTitle("Messages")
            .setContentText("2 messages")
            .setStyle(Notification.InboxStyle()
                .addLine("Sara: are you free now?")
                .addLine("Team chat: three new messages")
                .setSummaryText("2 messages"))
            .setGroup(GROUP_KEY)
            .setGroupSummary(true)
            .build()

    /** Shade-only — posted on the low channel. */
    private fun silent(context: Context): Notification =
        base(context, CHANNEL_LOW)
            .setContentTitle("Quiet message")
            .setContentText("Shade only. No pop-up.")
            .setStyle(Notification.BigTextStyle().bigText("This one goes straight to the shade."))
            .build()

    /** Single message that goes straight to a pop-up for reading. */
    private fun headsUpSingle(context: Context): Notification =
        base(context)
            .setContentTitle("Pop-up message")
            .setContentText("Open at once")
            .setPriority(Notification.PRIORITY_HIGH)
            .setStyle(Notification.BigTextStyle().bigText(
                "This pop-up should show the whole message right away."))
            .build()

    /** Posts a message, then updates it under the same key shortly after. */
    private fun postUpdateDuringHud(nm: NotificationManager, context: Context) {
        // One id and one tag are used for both versions, so the second post replaces the first
        // instead of adding a notification.
        val id = nextId()
        val firstVersion = base(context)
            .setContentTitle("Sara")
            .setContentText("First version")
            .setWhen(System.currentTimeMillis())
            .setShowWhen(true)
            .setStyle(Notification.BigTextStyle().bigText("First version of the message."))
            .build()
        postOne(nm, Kind.UpdateDuringHud, id, firstVersion, tag = "ae_update_hud")
        // Runs 500 ms later on the main thread, outside postNow()'s safe(), so it needs its own.
        handler.postDelayed({
            safe {
                val secondVersion = base(context)
                    .setContentTitle("Sara")
                    .setContentText("Second version")
                    .setWhen(System.currentTimeMillis())
                    .setShowWhen(true)
                    .setStyle(Notification.BigTextStyle().bigText("Second version of the message, a moment later."))
                    .build()
                // Records the same pair a second time in posted.
                postOne(nm, Kind.UpdateDuringHud, id, secondVersion, tag = "ae_update_hud")
            }
        }, UPDATE_DELAY_MS)
    }

    /**
     * The tag keeps this notification out of cancelAll()'s untagged id loop; it is removed there
     * only if it is still in posted.
     */
    private fun postCancelDuringHud(nm: NotificationManager, context: Context) {
        val id = nextId()
        val n = base(context)
            .setContentTitle("Sara")
            .setContentText("Removed while the pop-up is open")
            .setWhen(System.currentTimeMillis())
            .setShowWhen(true)
            .setStyle(Notification.BigTextStyle().bigText("This message is removed while the pop-up is open."))
            .build()
        postOne(nm, Kind.CancelDuringHud, id, n, tag = "ae_cancel_hud")
        // Runs 700 ms later with its own safe(); cancelOne() also drops the pair from posted, so
        // cancelAll() will not cancel it again.
        handler.postDelayed({
            safe { cancelOne(nm, Kind.CancelDuringHud, id, "ae_cancel_hud") }
        }, CANCEL_DELAY_MS)
    }

    /** Group summary posted before its children. */
    private fun postGroupSummaryFirst(nm: NotificationManager, context: Context) {
        // The summary is posted before any child exists in its group.
        postOne(nm, Kind.GroupSummaryFirst, nextId(), groupSummary(context))
        postOne(nm, Kind.GroupSummaryFirst, nextId(), groupChild(context, 1))
        postOne(nm, Kind.GroupSummaryFirst, nextId(), groupChild(context, 2))
    }

    /** `when == 0` with the time hidden. */
    private fun whenZero(context: Context): Notification =
        base(context)
            .setContentTitle("No-time message")
            .setContentText("The time field is empty")
            .setWhen(0L)
            .setShowWhen(false)
            .setStyle(Notification.BigTextStyle().bigText(
                "This message has no time, but it still has to open."))
            .build()

    /** Ongoing service-category message that is not auto-cancelled. */
    private fun ongoing(context: Context): Notification =
        base(context)
            .setContentTitle("Pinned message")
            .setContentText("Stays until removed")
            .setOngoing(true)
            .setAutoCancel(false)
            .setCategory(Notification.CATEGORY_SERVICE)
            .setPriority(Notification.PRIORITY_HIGH)
            .setStyle(Notification.BigTextStyle().bigText("A pinned message stays until you remove it."))
            .build()

    /** Custom RemoteViews layout. */
    private fun customRemoteViews(context: Context): Notification {
        // With package "android" the framework's simple_list_item_1 layout is inflated; text1 is
        // that layout's text view.
        val views = RemoteViews("android", android.R.layout.simple_list_item_1)
        views.setTextViewText(android.R.id.text1, "Custom layout")
        return base(context)
            .setContentTitle("Custom layout")
            .setContentText("A message with a custom look")
            .setContent(views)
            .build()
    }

    /**
     * Catches every Throwable, Errors included, and discards it; because the function is inline,
     * the block runs in the caller's frame.
     */
    private inline fun safe(block: () -> Unit) {
        try { block() } catch (e: Throwable) { }
    }
}
