/*
 * Wraps one of six zero-argument calls as a Kotlin Function0, so a single class can stand in for
 * each of them. The constructor stores a target object and a selector. invoke() picks the call by
 * the selector, casts the target to the type that call expects, and returns its result unchanged.
 */
package io.github.gartano.autoexpand;

import android.app.Application;
import android.inputmethodservice.InputMethodService;

import c.m_2;

import kotlin.jvm.functions.Function0;

public final class TargetAction implements Function0 {
    public final int type;
    public final Object target;

    public TargetAction(Object target, int type) {
        this.type = type;
        this.target = target;
    }

    @Override // kotlin.jvm.functions.Function0
    public final Object invoke() {
        // Selectors 0 to 4 each name one call. Every other value, negatives included, reaches the
        // Application branch. A target of the wrong type is not caught at construction and only
        // throws ClassCastException here.
        switch (type) {
            case 0:
                return AppListActivity$onCreate$1$1.onAppListBack((AppListActivity) target);
            case 1:
                return SnapHistoryActivity$onCreate$1$1.onSnapHistoryBack((SnapHistoryActivity) target);
            case 2:
                return TestingScreenKt$TestingScreen$1$1.onTestClicked((m_2) target);
            case 3:
                return KeyboardHook.onInputServiceAction((InputMethodService) target);
            case 4:
                return KeyboardHook.queryClipboard((ClipboardDatabase) target);
            default:
                return SystemUiApplicationHook.withApplication((Application) target);
        }
    }
}
