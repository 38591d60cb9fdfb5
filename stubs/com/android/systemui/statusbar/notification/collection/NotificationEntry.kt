/*
 * Stand-in for SystemUI's NotificationEntry (SystemUI is a host program that can't run here): a
 * posted notification and its row, with the accessors the module's hooks call.
 */
package com.android.systemui.statusbar.notification.collection

import android.service.notification.StatusBarNotification
import com.android.systemui.statusbar.notification.row.ExpandableNotificationRow

class NotificationEntry(private val sbn: StatusBarNotification) {
    @JvmField var row: ExpandableNotificationRow? = null

    fun getKey(): String = sbn.key
    fun getSbn(): StatusBarNotification = sbn
    fun getRow(): ExpandableNotificationRow? = row
}
