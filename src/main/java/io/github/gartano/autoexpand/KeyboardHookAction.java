/*
 * Zero-argument function whose two untyped fields are cast by variant. Variant 0 treats them as a
 * Context and an Intent for startIntent, and 1 as a KeyboardHook and an EditText for
 * focusEditText. Any other value treats them as a PopupWindow and a KeyboardHook for dismissPopup,
 * so the hook moves from owner to argument in that case.
 */
package io.github.gartano.autoexpand;

import android.content.Context;
import android.content.Intent;
import android.widget.EditText;
import android.widget.PopupWindow;

import kotlin.jvm.functions.Function0;

public final class KeyboardHookAction implements Function0 {
    public final int variant;
    public final Object owner;
    public final Object argument;

    public KeyboardHookAction(int variant, Object owner, Object argument) {
        this.variant = variant;
        this.owner = owner;
        this.argument = argument;
    }

    @Override // kotlin.jvm.functions.Function0
    public final Object invoke() {
        switch (this.variant) {
            case 0:
                return SnapperSettingsCardKt$SnapperSettingsCard$2.startIntent(
                        (Context) this.owner, (Intent) this.argument);
            case 1:
                return KeyboardHook.focusEditText((KeyboardHook) this.owner, (EditText) this.argument);
            default:
                return KeyboardHook.dismissPopup((PopupWindow) this.owner, (KeyboardHook) this.argument);
        }
    }
}
