/*
 * Forwards a click to KeyboardHook.onChipClick, together with the captured hook, text view and
 * scale factor. The clicked view goes last.
 */
package io.github.gartano.autoexpand;

import android.view.View;
import android.widget.TextView;

public final class KeyboardHookClickListener implements View.OnClickListener {
    public final KeyboardHook hook;
    public final TextView textView;
    public final float scale;

    /**
     * The constructor takes the text view before the hook, the opposite of the field order.
     */
    public KeyboardHookClickListener(TextView textView, KeyboardHook hook, float scale) {
        this.hook = hook;
        this.textView = textView;
        this.scale = scale;
    }

    @Override // android.view.View.OnClickListener
    public final void onClick(View view) {
        KeyboardHook.onChipClick(this.hook, this.textView, this.scale, view);
    }
}
