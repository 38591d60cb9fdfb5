/*
 * Handles clicks on clipboard entries in two layouts, a popup and a list, each with its own
 * constructor. The shared fields first, second and third hold different types depending on which
 * constructor set the selector.
 */
package io.github.gartano.autoexpand;

import android.content.Context;
import android.inputmethodservice.InputMethodService;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import kotlin.jvm.functions.Function0;

public final class ClipboardClickListener implements View.OnClickListener {
    public final int type;
    public final KeyboardHook hook;
    public final ClipboardDatabase.Entry entry;
    /**
     * Selector 0 holds InputMethodService, PopupWindow and LinearLayout in first, second and
     * third. Selector 1 holds ClipboardDatabase, TextView and Function0.
     */
    public final Object first;
    public final Object second;
    public final Object third;
    public final Context context;
    public final float scale;

    /**
     * This list constructor fixes selector 1, so clicks go to onEntryListClick with the database,
     * text view and callback.
     */
    public ClipboardClickListener(KeyboardHook hook, Context context, float scale, ClipboardDatabase.Entry entry, ClipboardDatabase database, TextView textView, Function0 callback) {
        this.type = 1;
        this.hook = hook;
        this.context = context;
        this.scale = scale;
        this.entry = entry;
        this.first = database;
        this.second = textView;
        this.third = callback;
    }

    @Override // android.view.View.OnClickListener
    public final void onClick(View view) {
        // Only the two constructors set the selector, so the casts in each branch always match how
        // the fields were filled.
        switch (this.type) {
            case 0:
                KeyboardHook.onEntryPopupClick(this.hook, this.entry, (InputMethodService) this.first, (PopupWindow) this.second, this.context, (LinearLayout) this.third, this.scale, view);
                return;
            default:
                KeyboardHook.onEntryListClick(this.hook, this.context, this.scale, this.entry, (ClipboardDatabase) this.first, (TextView) this.second, (Function0) this.third, view);
                return;
        }
    }

    /**
     * This popup constructor fixes selector 0. Note that the layout goes into third and the popup
     * window into second.
     */
    public ClipboardClickListener(KeyboardHook hook, Context context, InputMethodService inputService, ClipboardDatabase.Entry entry, LinearLayout layout, PopupWindow popupWindow, float scale) {
        this.type = 0;
        this.hook = hook;
        this.entry = entry;
        this.first = inputService;
        this.second = popupWindow;
        this.context = context;
        this.third = layout;
        this.scale = scale;
    }
}
