/*
 * Runs a stored Function0 through one of five static wrappers on KeyboardHook or SnapperService,
 * selected by type.
 */
package io.github.gartano.autoexpand;

import kotlin.jvm.functions.Function0;

public final class ActionRunnable implements Runnable {
    public final int type;
    public final Function0 action;

    public ActionRunnable(int type, Function0 action) {
        this.type = type;
        this.action = action;
    }

    @Override // java.lang.Runnable
    public final void run() {
        // The wrapper receives the action itself, so the action runs only if and when that wrapper
        // calls it. Selector 4 and any out-of-range value use invokeServiceDeferred.
        switch (type) {
            case 0:
                KeyboardHook.invokeCallback(action);
                break;
            case 1:
                KeyboardHook.invokeDeferred(action);
                break;
            case 2:
                KeyboardHook.invokeSafely(action);
                break;
            case 3:
                SnapperService.invokeServiceCallback(action);
                break;
            default:
                SnapperService.invokeServiceDeferred(action);
                break;
        }
    }
}
