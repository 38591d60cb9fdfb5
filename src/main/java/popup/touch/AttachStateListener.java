/*
 * Attach-state callback shared by three kinds of owner, chosen by kind: a cascading menu popup
 * (0), a popup window helper (1) and, for any other kind, a view that tracks touch exploration.
 * The popup kinds act only on detach, where they remove their global layout listener and then this
 * listener. The exploration kind registers a touch exploration bridge on attach and removes one on
 * detach.
 *
 * Stands for the attach-state listeners of appcompat's CascadingMenuPopup (0) and
 * StandardMenuPopup (1), and for a view that keeps an AccessibilityManagerCompat
 * TouchExplorationStateChangeListener (explore.TouchExplorationListener) registered while
 * attached, through the compat wrapper (compat.TouchExplorationBridge); the library classes serve,
 * so this copy stays out of the build.
 */
package popup.touch;

import android.view.View;
import android.view.ViewTreeObserver;
import android.view.accessibility.AccessibilityManager;

import androidx.core.view.m0;

import accessibility.ExplorationAwareView;
import compat.TouchExplorationBridge;
import explore.TouchExplorationListener;

public final class AttachStateListener implements View.OnAttachStateChangeListener {

    public final int kind;
    public final Object owner;
    public AttachStateListener(Object owner, int i) {
        this.kind = i;
        this.owner = owner;
    }

    private void ignoreAttached(View view) {}

    private void ignoreDetached(View view) {}

    @Override
    public void onViewAttachedToWindow(View view) {
        switch (this.kind) {
            case 0:
            case 1:
                break;
            default:
                ExplorationAwareView exView = (ExplorationAwareView) owner;
                AccessibilityManager am = exView.accessibilityManager;
                // Registration needs both a listener and an accessibility manager.
                if (exView.explorationListener != null && am != null) {
                    // value unused; the read only touches m0
                    int[] ids = m0.a;
                    // A new bridge around the view's current listener is built for each
                    // registration.
                    if (exView.isAttachedToWindow()) {
                        TouchExplorationListener listener = exView.explorationListener;
                        am.addTouchExplorationStateChangeListener(new TouchExplorationBridge(listener));
                    }
                }
                break;
        }
    }

    @Override
    public void onViewDetachedFromWindow(View view) {
        switch (this.kind) {
            case 0:
                CascadingMenuPopup menuPopup = (CascadingMenuPopup) this.owner;
                ViewTreeObserver observer = menuPopup.treeObserver;
                if (observer != null) {
                    // A stored observer can be dead, and calling removal on a dead one throws
                    // IllegalStateException, so the view's current observer replaces it first.
                    if (!observer.isAlive()) {
                        menuPopup.treeObserver = view.getViewTreeObserver();
                    }
                    menuPopup.treeObserver.removeGlobalOnLayoutListener(menuPopup.globalLayoutListener);
                }
                // Removes itself from the view, so the detach work runs once for each
                // registration.
                view.removeOnAttachStateChangeListener(this);
                break;
            case 1:
                MenuPopupWindowHelper menuWindowHelper = (MenuPopupWindowHelper) this.owner;
                ViewTreeObserver observer2 = menuWindowHelper.treeObserver;
                if (observer2 != null) {
                    if (!observer2.isAlive()) {
                        menuWindowHelper.treeObserver = view.getViewTreeObserver();
                    }
                    menuWindowHelper.treeObserver.removeGlobalOnLayoutListener(menuWindowHelper.globalLayoutListener);
                }
                view.removeOnAttachStateChangeListener(this);
                break;
            default:
                ExplorationAwareView exView = (ExplorationAwareView) this.owner;

                // Nothing is removed unless both the listener and the accessibility manager are
                // set, the same condition as on attach.
                TouchExplorationListener listener = exView.explorationListener;
                if (listener != null) {
                    AccessibilityManager am = exView.accessibilityManager;
                    if (am != null) {
                        am.removeTouchExplorationStateChangeListener(new TouchExplorationBridge(listener));
                    }
                }
                break;
        }

    }
}
