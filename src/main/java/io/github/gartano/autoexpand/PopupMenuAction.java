/*
 * Calls one of three KeyboardHook popup methods with the captured InputMethodService, Context and
 * PopupWindow, always in that argument order. The constructor's parameter order fixes the variant.
 * Service, context, popup gives 2 and closePopupMenu. Service, popup, context gives 0 and
 * showPopupMenu. Popup, service, context gives 1 and refreshPopupMenu.
 */
package io.github.gartano.autoexpand;

import android.content.Context;
import android.inputmethodservice.InputMethodService;
import android.widget.PopupWindow;

import kotlin.jvm.functions.Function0;

public final class PopupMenuAction implements Function0 {
    public final int variant;
    public final InputMethodService inputService;
    public final Context context;
    public final PopupWindow popup;

    public PopupMenuAction(InputMethodService inputService, Context context, PopupWindow popup) {
        this.variant = 2;
        this.inputService = inputService;
        this.context = context;
        this.popup = popup;
    }

    @Override
    public final Object invoke() {
        switch (this.variant) {
            case 0:
                return KeyboardHook.showPopupMenu(this.inputService, this.context, this.popup);
            case 1:
                return KeyboardHook.refreshPopupMenu(this.inputService, this.context, this.popup);
            default:
                return KeyboardHook.closePopupMenu(this.inputService, this.context, this.popup);
        }
    }

    /**
     * Overload resolution picks this constructor only when the PopupWindow is the second argument,
     * and that is what selects showPopupMenu.
     */
    public PopupMenuAction(InputMethodService inputService, PopupWindow popupWindow, Context context) {
        this.variant = 0;
        this.inputService = inputService;
        this.popup = popupWindow;
        this.context = context;
    }

    public PopupMenuAction(PopupWindow popupWindow, InputMethodService inputService, Context context) {
        this.variant = 1;
        this.popup = popupWindow;
        this.inputService = inputService;
        this.context = context;
    }
}
