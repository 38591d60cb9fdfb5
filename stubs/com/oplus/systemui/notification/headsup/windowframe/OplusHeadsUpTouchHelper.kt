/*
 * Stand-in for the OEM's heads-up touch helper in SystemUI (a host program that can't run here):
 * it intercepts drags on the heads-up row it is touching.
 */
package com.oplus.systemui.notification.headsup.windowframe

import android.view.MotionEvent
import android.view.View

class OplusHeadsUpTouchHelper {
    /** Read by SystemUI as getMTouchingHeadsUpView(). */
    var mTouchingHeadsUpView: View? = null

    fun onInterceptTouchEvent(event: MotionEvent): Boolean =
        mTouchingHeadsUpView != null && event.actionMasked == MotionEvent.ACTION_MOVE
}
