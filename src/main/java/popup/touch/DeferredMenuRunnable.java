/*
 * Deferred step of a cascading menu. run closes the captured entry's menu, if there is one, and
 * then performs the captured item's action if the item is enabled and has a submenu.
 *
 * Stands for the delayed hover step of appcompat's CascadingMenuPopup (its MenuItemHoverListener
 * closes the old submenu and calls MenuBuilder.performItemAction(item, null, 4)); the library
 * class serves, so this copy stays out of the build.
 */
package popup.touch;

import androidx.core.view.x0_2;

public final class DeferredMenuRunnable implements Runnable {
   public final x0_2 menuHolder;
   public final CascadingMenuEntry entry;
   public final AppSnackbarHostLambda item;
   public final AppTopBarScope helper;

   public DeferredMenuRunnable(x0_2 menuHolder, CascadingMenuEntry entry, AppSnackbarHostLambda item, AppTopBarScope helper) {
      this.menuHolder = menuHolder;
      this.entry = entry;
      this.item = item;
      this.helper = helper;
   }

    @Override
    public void run() {
        CascadingMenuPopup xMenuPopup = ((CascadingMenuPopup) menuHolder.c);
        CascadingMenuEntry xMenuHost = entry;
        if (xMenuHost != null) {
            // closingEntryMenu is true only for the duration of the close(false) call and is reset
            // right after it.
            xMenuPopup.closingEntryMenu = true;
            xMenuHost.menu.close(false);
            xMenuPopup.closingEntryMenu = false;
        }

        AppSnackbarHostLambda menuItem = item;
        // A disabled item, or one without a submenu, ends the run after the close.
        if (!menuItem.isEnabled() || !menuItem.hasSubMenu()) {
            return;
        }
        helper.performItemAction(menuItem, null, 4);
    }
}
