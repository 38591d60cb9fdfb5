/*
 * Routes a keyboard key click, together with a captured text view and input service, to one of two
 * KeyboardHook handlers.
 */
package io.github.gartano.autoexpand;

import android.content.Context;
import android.inputmethodservice.InputMethodService;
import android.view.View;
import android.widget.TextView;

public final class KeyboardClickListener implements View.OnClickListener {
    public final int type;
    /**
     * Holds a KeyboardHook for selector 0 and a Context for any other selector. It is cast only in
     * the matching branch.
     */
    public final Object owner;
    public final TextView textView;
    public final InputMethodService inputService;

    public KeyboardClickListener(TextView textView, Object owner, InputMethodService inputService, int type) {
        this.type = type;
        this.textView = textView;
        this.owner = owner;
        this.inputService = inputService;
    }

    @Override // android.view.View.OnClickListener
    public final void onClick(View view) {
        // Both branches forward the clicked view last and return straight away.
        switch (this.type) {
            case 0:
                KeyboardHook.onKeyClick(this.textView, (KeyboardHook) this.owner, this.inputService, view);
                return;
            default:
                KeyboardHook.onContextKeyClick(this.textView, (Context) this.owner, this.inputService, view);
                return;
        }
    }
}
