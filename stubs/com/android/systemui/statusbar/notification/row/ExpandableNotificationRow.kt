/*
 * Stand-in for SystemUI's notification row and its content view (SystemUI is a host program that
 * can't run here): only the members the module's hooks look up, holding plain state (system and
 * user expansion, keyguard, heads-up, pinned, children) so a hook's effect can be read back.
 * SystemUiHost drives it the way SystemUI does, through the hooks.
 */
package com.android.systemui.statusbar.notification.row

import android.content.Context
import android.view.View
import android.widget.FrameLayout
import com.android.systemui.statusbar.notification.collection.NotificationEntry
import com.android.systemui.statusbar.notification.collection.render.GroupExpansionManagerImpl
import com.android.systemui.statusbar.notification.headsup.PinnedStatus
import com.android.systemui.statusbar.notification.stack.NotificationChildrenContainer

class ExpandableNotificationRow(context: Context, @JvmField val mEntry: NotificationEntry,
        @JvmField val mGroupExpansionManager: GroupExpansionManagerImpl) : FrameLayout(context) {
    @JvmField var mSystemExpanded = false
    @JvmField var mUserExpanded = false
    @JvmField var mHasUserChangedExpansion = false
    @JvmField var mOnKeyguard = false
    @JvmField var mIsHeadsUp = false
    @JvmField var mExpandedWhenPinned = false
    @JvmField var mPinnedStatus = PinnedStatus.NotPinned
    @JvmField var mNotificationParent: ExpandableNotificationRow? = null
    @JvmField val mChildrenContainer = NotificationChildrenContainer(context)
    @JvmField val mPrivateLayout = NotificationContentView(context)
    @JvmField val mExpandClickListener = ExpandClickListener()

    fun getEntry(): NotificationEntry = mEntry

    /** Keyguard rows show collapsed unless the caller allows them; the user's choice beats the system's. */
    fun isExpanded(allowOnKeyguard: Boolean): Boolean =
        (allowOnKeyguard || !mOnKeyguard) && if (mHasUserChangedExpansion) mUserExpanded else mSystemExpanded

    fun setSystemExpanded(expand: Boolean) { mSystemExpanded = expand }

    fun setUserExpanded(userExpanded: Boolean, allowChildExpansion: Boolean) {
        if (allowChildExpansion && isSummaryWithChildren()) {
            mGroupExpansionManager.setGroupExpanded(mEntry, userExpanded)
            return
        }
        mHasUserChangedExpansion = true
        mUserExpanded = userExpanded
    }

    fun resetUserExpansion() { mHasUserChangedExpansion = false; mUserExpanded = false }
    fun setOnKeyguard(onKeyguard: Boolean) { mOnKeyguard = onKeyguard }
    fun setHeadsUp(isHeadsUp: Boolean) { mIsHeadsUp = isHeadsUp }
    fun setPinnedStatus(status: PinnedStatus) { mPinnedStatus = status }
    fun isPinned(): Boolean = mPinnedStatus.isPinned()
    fun isChildInGroup(): Boolean = mNotificationParent != null
    fun isSummaryWithChildren(): Boolean = mChildrenContainer.mAttachedChildren.isNotEmpty()
    fun isGroupExpanded(): Boolean = mGroupExpansionManager.isGroupExpanded(mEntry)
    fun onNotificationUpdated() {}
    fun notifyHeightChanged(needsAnimation: Boolean) {}

    fun addChildNotification(row: ExpandableNotificationRow, childIndex: Int) {
        mChildrenContainer.addNotification(row, childIndex)
        row.mNotificationParent = this
    }

    /** The expand arrow: a pinned heads-up toggles its pinned expansion, other rows the user's. */
    inner class ExpandClickListener : View.OnClickListener {
        override fun onClick(v: View) {
            if (isPinned()) mExpandedWhenPinned = !mExpandedWhenPinned
            else setUserExpanded(!isExpanded(true), true)
        }
    }
}

class NotificationContentView(context: Context) : FrameLayout(context) {
    @JvmField var mExpandedChild: View? = null
    /** How often the layout was chosen again. */
    @JvmField var mLayoutSelections = 0

    fun selectLayout(animate: Boolean, force: Boolean) { mLayoutSelections++ }
}
