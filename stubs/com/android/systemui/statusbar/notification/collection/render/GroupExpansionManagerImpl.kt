/*
 * Stand-in for SystemUI's group expansion manager (SystemUI is a host program that can't run
 * here): the set of expanded groups, keyed by their summary's entry.
 */
package com.android.systemui.statusbar.notification.collection.render

import com.android.systemui.statusbar.notification.collection.NotificationEntry

class GroupExpansionManagerImpl {
    private val expanded = HashSet<String>()

    fun setGroupExpanded(entry: NotificationEntry, expanded: Boolean) {
        if (expanded) this.expanded.add(entry.getKey()) else this.expanded.remove(entry.getKey())
    }

    fun isGroupExpanded(entry: NotificationEntry): Boolean = entry.getKey() in expanded

    fun collapseGroups() { expanded.clear() }
}
