/*
 * Packages one of twelve two-object tasks as a Runnable. The tasks cover the screenshot watcher,
 * accent colouring, the keyboard popup and text field, shake handling, and the SnapperService
 * callbacks and overlays. first and second are untyped, and each branch casts them to its own
 * pair. Any return value is dropped.
 */
package io.github.gartano.autoexpand;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.view.View;
import android.widget.EditText;
import android.widget.PopupWindow;

import java.io.File;

import kotlin.jvm.functions.Function0;
import kotlin.jvm.functions.Function1;

public final class ServiceRunnable implements Runnable {
    public final int type;
    public final Object first;
    public final Object second;

    public ServiceRunnable(int type, Object first, Object second) {
        this.type = type;
        this.first = first;
        this.second = second;
    }

    @Override // java.lang.Runnable
    public final void run() {
        // A wrongly typed pair surfaces as ClassCastException only when run() executes, not when
        // the task is built.
        switch (type) {
            case 0:
                ScreenshotFileObserver.onScreenshotFile((ClipboardScreenshotWatcher) first, (File) second);
                break;
            case 1:
                CouiAccentFix.applyAccent((Context) first, (String) second);
                break;
            case 2:
                KeyboardHook.showPopup((PopupWindow) first, (View) second);
                break;
            case 3:
                KeyboardHook.setEditText((EditText) first, (String) second);
                break;
            case 4:
                ShakeUndoListener.onShake((KeyboardHook) first, (Context) second);
                break;
            case 5:
                SnapperService.runWithCallback((SnapperService) first, (Function1) second);
                break;
            case 6:
                // Unlike the other SnapperService branches, first here is the Function1 and second
                // is a Bitmap. No service is involved.
                SnapperService.deliverToCallback((Function1) first, (Bitmap) second);
                break;
            case 7:
                SnapperService.runWithAction((SnapperService) first, (Function0) second);
                break;
            case 8:
                SnapperService.handleIntent((SnapperService) first, (Intent) second);
                break;
            case 9:
                SnapperService.attachEdgeButton((SnapperService) first, (SnapEdgeButton) second);
                break;
            case 10:
                SnapperService.attachTrashZone((SnapperService) first, (SnapTrashZone) second);
                break;
            // Selector 11 and any value outside 0 to 10 arrive here. first is still the service,
            // but it is passed second, after the crop view.
            default:
                SnapperService service = (SnapperService) first;
                SnapperService.attachCropView((SnapCropView) second, service);
                break;
        }
    }
}
