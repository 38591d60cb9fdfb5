/*
 * Stand-in for SystemUI's notification activity starter (SystemUI is a host program that can't
 * run here): a click on a notification records its key as launched.
 */
package com.android.systemui.statusbar.phone

import com.android.systemui.statusbar.notification.collection.NotificationEntry
import com.android.systemui.statusbar.notification.row.ExpandableNotificationRow

class StatusBarNotificationActivityStarter {
    val launched = ArrayList<String>()

    fun onNotificationClicked(entry: NotificationEntry, row: ExpandableNotificationRow) { launched.add(entry.getKey()) }
}
