/*
 * Stand-in for SystemUI's children container of a group summary row (SystemUI is a host program
 * that can't run here): the list of child rows.
 */
package com.android.systemui.statusbar.notification.stack

import android.content.Context
import android.widget.FrameLayout
import com.android.systemui.statusbar.notification.row.ExpandableNotificationRow

class NotificationChildrenContainer(context: Context) : FrameLayout(context) {
    @JvmField val mAttachedChildren = ArrayList<ExpandableNotificationRow>()

    fun getAttachedChildren(): List<ExpandableNotificationRow> = mAttachedChildren

    fun addNotification(row: ExpandableNotificationRow, childIndex: Int) { mAttachedChildren.add(childIndex, row) }
}
