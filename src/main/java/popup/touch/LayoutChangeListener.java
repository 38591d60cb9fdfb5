/*
 * Global layout callback that keeps a shown menu popup tied to its anchor. On each layout pass it
 * dismisses the popup if the anchor is missing or hidden, and otherwise calls show again. Kind 0
 * handles a cascading popup with a list of windows; any other kind handles a single popup window.
 *
 * Stands for the global layout listeners of appcompat's CascadingMenuPopup (kind 0; its
 * CascadingMenuInfo is CascadingMenuEntry) and StandardMenuPopup (MenuPopupWindowHelper, whose
 * MenuPopupWindow is widget.ListMenuPopup); ForwardingPopup is their base MenuPopup. appcompat
 * 1.7.0 is on the class path, so this copy stays out of the build.
 */
package popup.touch;

import android.view.View;
import android.view.ViewTreeObserver;

import java.util.ArrayList;
import java.util.Iterator;

import widget.ListMenuPopup;

public final class LayoutChangeListener implements ViewTreeObserver.OnGlobalLayoutListener {
    public final int kind;
    public final ForwardingPopup owner;

    public LayoutChangeListener(ForwardingPopup passthruPopup, int kind) {
        this.kind = kind;
        owner = passthruPopup;
    }

    @Override
    public void onGlobalLayout() {

        switch (kind) {
            case 0:
                CascadingMenuPopup menuPopup = (CascadingMenuPopup) owner;
                ArrayList list = menuPopup.showingMenus;
                // Acts only while the popup is showing and its first window is not modal; an empty
                // list or a modal first window leaves everything as it is.
                if (menuPopup.isShowing() && list.size() > 0 && !((CascadingMenuEntry) list.get(0)).window.modal) {
                    View shownView = menuPopup.shownAnchor;
                    if (shownView == null || !shownView.isShown()) {
                        menuPopup.dismiss();
                        return;
                    }

                    // Every window in the list gets show called again, not just the first one.
                    Iterator iterator = list.iterator();
                    while (iterator.hasNext()) ((CascadingMenuEntry) iterator.next()).window.show();
                }
                return;
            default:
                MenuPopupWindowHelper menuWindowHelper = (MenuPopupWindowHelper) owner;
                ListMenuPopup menuPopup2 = menuWindowHelper.popupWindow;
                if (menuWindowHelper.isShowing() && !menuPopup2.modal) {
                    View anchor = menuWindowHelper.shownAnchor;
                    if (anchor != null && anchor.isShown()) {
                        menuPopup2.show();
                    } else {
                        menuWindowHelper.dismiss();
                    }
                }
        }

    }
}
