/*
 * Stand-in for SystemUI's own notification flow (SystemUI is a host program that can't run here):
 * it posts rows, shows heads-ups, locks the screen and takes touches the way SystemUI does, each
 * call on a row going through the Xposed stand-in's hooks (the host's part), and reads back what
 * the user would see: shows(row) is a pinned heads-up's expansion, else the row's layout read
 * isExpanded(false).
 */
package com.android.systemui

import android.app.Notification
import android.content.Context
import android.os.Process
import android.os.SystemClock
import android.service.notification.StatusBarNotification
import android.view.MotionEvent
import com.android.systemui.statusbar.notification.collection.NotificationEntry
import com.android.systemui.statusbar.notification.collection.render.GroupExpansionManagerImpl
import com.android.systemui.statusbar.notification.headsup.HeadsUpManagerImpl
import com.android.systemui.statusbar.notification.row.ExpandableNotificationRow
import com.android.systemui.statusbar.phone.StatusBarNotificationActivityStarter
import com.oplus.systemui.notification.headsup.windowframe.OplusHeadsUpTouchHelper
import de.robv.android.xposed.XposedBridge

class SystemUiHost(private val context: Context) {
    val groups = GroupExpansionManagerImpl()
    val headsUp = HeadsUpManagerImpl()
    val starter = StatusBarNotificationActivityStarter()
    val touchHelper = OplusHeadsUpTouchHelper()
    private var nextId = 0

    /** Posts a notification; a child is added to its summary, which SystemUI then updates too. */
    fun post(pkg: String, text: String, group: String? = null, parent: ExpandableNotificationRow? = null,
             summary: Boolean = false, onKeyguard: Boolean = false): ExpandableNotificationRow {
        val n = Notification.Builder(context, "default").setContentText(text).setGroup(group).setGroupSummary(summary).build()
        val sbn = StatusBarNotification(pkg, pkg, ++nextId, null, 0, 0, n, Process.myUserHandle(), null, System.currentTimeMillis())
        val entry = NotificationEntry(sbn)
        val row = ExpandableNotificationRow(context, entry, groups)
        entry.row = row
        XposedBridge.callHooked(row, "onNotificationUpdated")
        // The lockscreen shows the row as the shade laid it out, gated by the keyguard.
        if (onKeyguard) XposedBridge.callHooked(row, "setOnKeyguard", true)
        if (parent != null) {
            XposedBridge.callHooked(parent, "addChildNotification", row, parent.mChildrenContainer.mAttachedChildren.size)
            XposedBridge.callHooked(parent, "onNotificationUpdated")
        }
        return row
    }

    fun showHeadsUp(row: ExpandableNotificationRow) { XposedBridge.callHooked(headsUp, "showNotification", row.mEntry) }

    /** A downward drag on the heads-up row, then the tap that ends it. */
    fun swipeDown(row: ExpandableNotificationRow) {
        touchHelper.mTouchingHeadsUpView = row
        val t = SystemClock.uptimeMillis()
        XposedBridge.callHooked(touchHelper, "onInterceptTouchEvent", MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 0f, 100f, 0))
        XposedBridge.callHooked(touchHelper, "onInterceptTouchEvent", MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_MOVE, 0f, 160f, 0))
        XposedBridge.callHooked(starter, "onNotificationClicked", row.mEntry, row)
    }

    fun shows(row: ExpandableNotificationRow): Boolean =
        if (row.isPinned()) row.mExpandedWhenPinned else XposedBridge.callHooked(row, "isExpanded", false) == true
}
