/*
 * Watches touches on an anchor view and, once a drag leaves the anchor, opens a menu popup and
 * passes the rest of the gesture to the popup's list. onTouch switches on handlingTouch. While it
 * is false, a DOWN arms two delayed tasks, an UP or CANCEL disarms them, and a MOVE past the
 * slop-widened bounds starts forwarding. While it is true, each event is rewritten into the list's
 * coordinates until the list stops consuming events or the gesture ends. kind and host decide how
 * the menu is shown, found and stopped.
 *
 * Stands for appcompat's androidx.appcompat.widget.ForwardingListener with its two uses inlined
 * (ActionMenuItemView's item listener, kind 0, and ActionMenuPresenter's overflow button, kind 1);
 * its imports map to ShowableListMenu (ShowablePopup), DropDownListView (PopupForwardTarget),
 * MenuPopup (ForwardingPopup), ActionMenuItemView.PopupCallback (PopupAnchorProvider, reached
 * through ActionMenuPresenter's ActionMenuPopupCallback = MenuItemHolder, ItemPopupCallback),
 * ActionMenuPresenter (MenuPopupHelper, MenuHost) and ForwardingListener's two delayed runnables
 * (DeferredTouchTask). appcompat 1.7.0 is on the class path, so the real classes serve and this
 * copy stays out of the build (tools/not-yet-built.txt); the keyboard's clipboard popup is a
 * plain android.widget.PopupWindow (KeyboardHook) and needs none of them.
 */
package popup.touch;

import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;

import androidx.appcompat.view.menu.ActionMenuItemView;

import widget.DeferredTouchTask;
import widget.MenuHost;
import widget.MenuItemHolder;
import widget.MenuPopupHelper;
import widget.PopupForwardTarget;

// Forwards a drag that starts on the anchor view into the list of the popup it opens.
public final class TouchForwardingListener implements android.view.View.OnTouchListener, android.view.View.OnAttachStateChangeListener {
   public final View anchor;
   public final float touchSlop;
   public final int tapTimeout;
   public final int longPressTimeout;
   /**
    * Id of the pointer seen on DOWN. It is looked up on every MOVE and passed with each forwarded
    * event; detaching sets it to -1.
    */
   public int pointerId;
   /**
    * True while events go to the popup list. onTouch reads the old value first and stores the new
    * one at the end.
    */
   public boolean handlingTouch;
   /**
    * Scratch buffer reused by both getLocationOnScreen calls for each forwarded event.
    */
   public final int[] location = new int[2];
   /**
    * Created on the first DOWN, then reused; it is posted after tapTimeout.
    */
   public DeferredTouchTask longPressTask;
   /**
    * Created on the first DOWN, then reused; it is posted after the derived longPressTimeout.
    */
   public DeferredTouchTask tapTask;
   // 0: host is an ActionMenuItemView, 1: host is a MenuHost
   public int kind;
   public View host;

    public TouchForwardingListener(ActionMenuItemView item) {
        this(((View)item));
        this.kind = 0;
        this.host = item;
    }


    /**
     * Touches are watched on anchorHost, while menu calls go to menuHost; the two parameters can
     * be different views.
     */
    public TouchForwardingListener(MenuHost menuHost, MenuHost anchorHost) {
        this(anchorHost);
        this.kind = 1;
        this.host = menuHost;
    }

    public TouchForwardingListener(final View anchor) {
      this.anchor = anchor;
      anchor.setLongClickable(true);
      // Registers for detach so that forwarding state is reset when the anchor leaves the window.
      anchor.addOnAttachStateChangeListener(this);
      ViewConfiguration configuration = ViewConfiguration.get(this.anchor.getContext());
      this.touchSlop = (float)configuration.getScaledTouchSlop();
      this.tapTimeout = ViewConfiguration.getTapTimeout();
      // Midway between the tap and long-press timeouts: with 100 ms and 500 ms this gives (100 +
      // 500) / 2 = 300 ms.
      this.longPressTimeout = (this.tapTimeout + ViewConfiguration.getLongPressTimeout()) / 2;
    }

    @Override
    public boolean onTouch(final View view, final MotionEvent motionEvent) {
        // The value before this event; the final return uses it so that the event which ends
        // forwarding is still consumed.
        final boolean handlingTouch = this.handlingTouch;
        boolean forwardingNow;
        forwarding:
        {
           if (handlingTouch) {
              final ShowablePopup resolvePopup = this.resolvePopup();
              if (resolvePopup != null && resolvePopup.isShowing()) {
                 final PopupForwardTarget popupForwardTarget = (PopupForwardTarget)resolvePopup.getListView();
                 if (popupForwardTarget != null && popupForwardTarget.isShown()) {
                    // Works on a copy without history, which is recycled afterwards, so the
                    // caller's event is not changed.
                    final MotionEvent obtainNoHistory = MotionEvent.obtainNoHistory(motionEvent);
                    final int[] location = this.location;
                    this.anchor.getLocationOnScreen(location);
                    // Converts anchor-local to screen, then screen to list-local. With the anchor
                    // at (10, 200), the list at (10, 250) and a touch at (5, 60), this gives (15,
                    // 260) on screen and (5, 10) in the list.
                    obtainNoHistory.offsetLocation((float)location[0], (float)location[1]);
                    popupForwardTarget.getLocationOnScreen(location);
                    obtainNoHistory.offsetLocation((float)(-location[0]), (float)(-location[1]));
                    final boolean handleTouchEvent = popupForwardTarget.onForwardedEvent(obtainNoHistory, this.pointerId);
                    obtainNoHistory.recycle();
                    final int actionMasked = motionEvent.getActionMasked();
                    // UP or CANCEL ends forwarding even when the list consumed it.
                    if (handleTouchEvent && actionMasked != MotionEvent.ACTION_UP && actionMasked != MotionEvent.ACTION_CANCEL) {
                       forwardingNow = true;
                       break forwarding;
                    }
                 }
              }
              // forwarding goes on only while the host refuses to stop it
              boolean stopped;
              switch (kind) {
                 case 1:
                    MenuPopupHelper menuPopupHelper = ((MenuHost)host).popupHelper;
                    // While pendingOpen is set the menu is left alone and forwarding continues;
                    // otherwise the menu is hidden and forwarding stops.
                    if (menuPopupHelper.pendingOpen != null) {
                       stopped = false;
                       break;
                    }
                    menuPopupHelper.hideMenu();
                    stopped = true;
                    break;
                 default:
                    // Item hosts always stop forwarding here, dismissing the popup if it is still
                    // showing.
                    ShowablePopup xItemPopup = this.resolvePopup();
                    if (xItemPopup != null && xItemPopup.isShowing()) {
                       xItemPopup.dismiss();
                    }
                    stopped = true;
                    break;
              }
              forwardingNow = !stopped;
           }
           else {
              forwardingNow = false;
              if (this.anchor.isEnabled()) {
                 final int actionMasked2 = motionEvent.getActionMasked();
                 if (actionMasked2 != MotionEvent.ACTION_DOWN) {
                    if (actionMasked2 != MotionEvent.ACTION_UP) {
                       if (actionMasked2 == MotionEvent.ACTION_MOVE) {
                          final int pointerIndex = motionEvent.findPointerIndex(this.pointerId);
                          // A negative index means the DOWN pointer is not in this event, so the
                          // move is ignored.
                          if (pointerIndex >= 0) {
                             final float x = motionEvent.getX(pointerIndex);
                             final float y = motionEvent.getY(pointerIndex);
                             final float touchSlop = this.touchSlop;
                             // The slop widens the anchor on all sides. With width 100 and slop 8,
                             // x = -8 and x = 107 stay inside, while x = -9 or x = 108 leave the
                             // bounds and start the menu.
                             if (!(x >= -touchSlop) || !(y >= -touchSlop) || !(x < this.anchor.getRight() - this.anchor.getLeft() + touchSlop) || !(y < this.anchor.getBottom() - this.anchor.getTop() + touchSlop)) {
                                this.cancelPendingTasks();
                                // Stops parent containers from intercepting the rest of the
                                // gesture.
                                this.anchor.getParent().requestDisallowInterceptTouchEvent(true);
                                // Forwarding starts only if the menu reports it is showing;
                                // otherwise a later MOVE outside the bounds tries again.
                                if (this.tryShowMenu()) {
                                   forwardingNow = true;
                                }
                             }
                          }
                       }
                       else if (actionMasked2 == MotionEvent.ACTION_CANCEL) {
                          this.cancelPendingTasks();
                       }
                    }
                    else {
                       this.cancelPendingTasks();
                    }
                 }
                 else {
                    this.pointerId = motionEvent.getPointerId(0);
                    if (this.longPressTask == null) {
                        this.longPressTask = new DeferredTouchTask(this, 0);
                    }
                    // Both tasks are posted again on every DOWN; cancelPendingTasks removes them
                    // on UP, on CANCEL or when a drag leaves the anchor.
                    this.anchor.postDelayed((Runnable)this.longPressTask, (long)this.tapTimeout);
                    if (this.tapTask == null) {
                        this.tapTask = new DeferredTouchTask(this, 1);
                    }
                    this.anchor.postDelayed((Runnable)this.tapTask, (long)this.longPressTimeout);
                 }
              }
              if (forwardingNow) {
                 // cancel the anchor's own gesture once forwarding starts
                 final long uptimeMillis = SystemClock.uptimeMillis();
                 final MotionEvent obtain = MotionEvent.obtain(uptimeMillis, uptimeMillis, MotionEvent.ACTION_CANCEL, 0.0f, 0.0f, 0);
                 this.anchor.onTouchEvent(obtain);
                 obtain.recycle();
              }
           }
        }
        this.handlingTouch = forwardingNow;
        // Returns false only when forwarding was off both before and after this event.
        if (!forwardingNow && !handlingTouch) {
           return false;
        }
        return true;
    }

    /**
     * For item hosts the menu counts as shown only if k_3 is set, invokeItem on h returns true,
     * and the resolved popup is showing afterwards. MenuHost hosts call showMenu and always report
     * success.
     */
    public boolean tryShowMenu() {
        switch (kind) {
            case 0:
                ActionMenuItemView menuView = ((ActionMenuItemView)host);
                if (menuView.k_3 != null && menuView.k_3.invokeItem(menuView.h)) {
                    ShowablePopup xItemPopup = resolvePopup();
                    if (xItemPopup != null && xItemPopup.isShowing()) {
                        return true;
                    }
                }
                return false;
            default:
                MenuPopupHelper menuPopupHelper = ((MenuHost)host).popupHelper;
                menuPopupHelper.showMenu();
               return true;
        }
    }

    /**
     * Follows the links from the host to its popup and returns null as soon as any link is
     * missing. For items, the m field is cast to MenuItemHolder to reach the owner's itemPopup.
     */
    public ForwardingPopup resolvePopup() {
        switch (kind) {
            case 0:
                ItemPopupCallback xItemPopupSource = ((ActionMenuItemView)host).m;
                if (xItemPopupSource != null) {
                    PopupAnchorProvider xMenuPopup = (((MenuItemHolder)xItemPopupSource).owner).itemPopup;
                    if (xMenuPopup != null) {
                        return xMenuPopup.getPopup();
                    }
                }
                return null;
            default:
                MenuHost xMenuPopupHelper = ((MenuHost)host);
                PopupAnchorProvider menuPopup = xMenuPopupHelper.popupHelper.menuPopup;
                if (menuPopup == null) {
                    return null;
                }
                return menuPopup.getPopup();
        }
    }

    @Override
    public void onViewAttachedToWindow(final View view) {
    }

    @Override
    public void onViewDetachedFromWindow(final View view) {
      // The next gesture then starts without forwarding and with no tracked pointer.
      this.handlingTouch = false;
      this.pointerId = -1;
      if (this.longPressTask != null) {
         this.anchor.removeCallbacks((Runnable)this.longPressTask);
      }
    }

    public void cancelPendingTasks() {
      final DeferredTouchTask tapTask = this.tapTask;
      if (tapTask != null) {
         this.anchor.removeCallbacks((Runnable)tapTask);
      }
      final DeferredTouchTask longPressTask = this.longPressTask;
      if (longPressTask != null) {
         this.anchor.removeCallbacks((Runnable)longPressTask);
      }
    }
}
