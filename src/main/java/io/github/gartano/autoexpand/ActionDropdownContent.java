/*
 * Routes its single argument to one of four screen handlers. Four untyped fields change meaning
 * with the variant. Variant 0 passes a String to onSelectionChanged along with preferences, a
 * context and two MutableStates. Variant 1 passes a Boolean to onLaunchToggled with a Context, an
 * Intent, a callback and a state. Variant 2 passes a LazyListScope to addActionItems. Any other
 * variant passes a String to dispatchSelectedAction. Invoke casts each field by variant, so the
 * stored types must match what that branch expects.
 */
package io.github.gartano.autoexpand;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;

import androidx.compose.foundation.lazy.LazyListScope;
import androidx.compose.runtime.MutableState;

import io.github.gartano.autoexpand.ui.theme.AppColorTokens;

import kotlin.jvm.functions.Function1;
import kotlin.jvm.functions.Function3;

public final class ActionDropdownContent implements Function1 {
    public final int variant;
    public final Object source;
    public final Object context;
    public final Object state;
    public final Object handler;

    /**
     * General constructor with a caller-supplied variant. It is the only way to get variant 0 or
     * 3, and it stores its arguments straight into source, context, state and handler in that
     * order.
     */
    public ActionDropdownContent(int variant, Object source, Object context, Object state, Object handler) {
        this.variant = variant;
        this.source = source;
        this.context = context;
        this.state = state;
        this.handler = handler;
    }

    @Override // kotlin.jvm.functions.Function1
    public final Object invoke(Object value) {
        switch (this.variant) {
            case 0:
                return SettingsScreensKt$SettingsScreen$9$1$2$2$1.onSelectionChanged(
                        (SharedPreferences) this.source,
                        (Context) this.context,
                        (MutableState) this.state,
                        (MutableState) this.handler,
                        (String) value);
            // The Boolean stays boxed here, so no unboxing happens before the handler is called.
            case 1:
                return SnapperSettingsCardKt$SnapperSettingsCard$2.onLaunchToggled(
                        (Context) this.context,
                        (Intent) this.source,
                        (Function1) this.handler,
                        (MutableState) this.state,
                        (Boolean) value);
            // In this branch the context field holds a String and handler holds AppColorTokens, as
            // the third constructor stores them.
            case 2:
                return ZonesScreenKt$ActionDropdownRow$6.addActionItems(
                        (Function1) this.source,
                        (MutableState) this.state,
                        (String) this.context,
                        (AppColorTokens) this.handler,
                        (LazyListScope) value);
            // Any variant other than 0 to 2 arrives here. Source and state are both cast to
            // Function1, and handler to Function3.
            default:
                return ZonesScreenKt$ZoneSideCard$1.dispatchSelectedAction(
                        (Function1) this.source,
                        (String) this.context,
                        (Function1) this.state,
                        (Function3) this.handler,
                        (String) value);
        }
    }

    /**
     * Fixes variant 1 and places the Intent in source and the callback in handler, matching the
     * casts in that branch.
     */
    public ActionDropdownContent(Context context, Intent intent, Function1 callback, MutableState mutableState) {
        this.variant = 1;
        this.context = context;
        this.source = intent;
        this.handler = callback;
        this.state = mutableState;
    }

    public ActionDropdownContent(Function1 callback, String text, AppColorTokens colors, MutableState mutableState) {
        this.variant = 2;
        this.source = callback;
        this.state = mutableState;
        this.context = text;
        this.handler = colors;
    }
}
