/*
 * Stand-in for SystemUI's heads-up manager and PinnedStatus (SystemUI is a host program that
 * can't run here). Showing an entry marks its row heads-up and pinned, removing it undoes both;
 * each row call goes through the hooks, as SystemUI's calls do on a device.
 */
package com.android.systemui.statusbar.notification.headsup

import com.android.systemui.statusbar.notification.collection.NotificationEntry
import de.robv.android.xposed.XposedBridge

enum class PinnedStatus {
    NotPinned, PinnedBySystem, PinnedByUser;

    fun isPinned(): Boolean = this != NotPinned
}

class HeadsUpManagerImpl {
    private val shown = LinkedHashMap<String, NotificationEntry>()

    fun showNotification(entry: NotificationEntry) {
        val row = entry.getRow() ?: return
        shown[entry.getKey()] = entry
        XposedBridge.callHooked(row, "setHeadsUp", true)
        XposedBridge.callHooked(row, "setPinnedStatus", PinnedStatus.PinnedBySystem)
    }

    fun removeNotification(key: String, releaseImmediately: Boolean, reason: String): Boolean {
        val row = shown.remove(key)?.getRow() ?: return false
        XposedBridge.callHooked(row, "setPinnedStatus", PinnedStatus.NotPinned)
        XposedBridge.callHooked(row, "setHeadsUp", false)
        return true
    }
}
