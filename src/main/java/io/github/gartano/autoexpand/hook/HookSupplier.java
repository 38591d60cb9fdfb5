/*
 * Lets call sites share one Function0 type by routing invoke to one of eighteen static providers,
 * chosen by the selector fixed at construction, so each site builds a HookSupplier with its own
 * number instead of its own class. The selector is read on every invoke and never changes after
 * construction. The result is whatever that provider returns, boxed as Object.
 */
package io.github.gartano.autoexpand.hook;

import io.github.gartano.autoexpand.hook.notif.OemDetector;
import io.github.gartano.autoexpand.hook.notif.systemui.SystemUiAdapter;
import io.github.gartano.autoexpand.selftest.SelfTestRunner;
import io.github.gartano.autoexpand.ui.components.AppComponentsKt;
import io.github.gartano.autoexpand.ui.report.ConsentDialogKt;
import io.github.gartano.autoexpand.ui.theme.AppThemeKt;

import kotlin.jvm.functions.Function0;

// Shared no-argument lambda; the selector picks which body runs.
public final class HookSupplier implements Function0<Object> {
    /**
     * Set once in the constructor. Values 0 to 16 pick the matching case, and every other value
     * falls to the default branch.
     */
    public final int selector;

    public HookSupplier(int selector) { this.selector = selector; }

    @Override
    public final Object invoke() {
        switch (selector) {
            case 0: return KeepScreenOnController.provideDefault();
            case 1: return PrefsBridge.providePrefs();
            case 2: return PrefsBridge.provideRemotePrefs();
            case 3: return SystemColorHook.provideDefault();
            case 4: return ZonesHook.provideDefault();
            case 5: return OemDetector.isProvisionalTable();
            case 6: return SystemUiAdapter.notificationWhenField();
            case 7: return SystemUiAdapter.notificationFlagsField();
            case 8: return SystemUiAdapter.internalExpandButtonIdValue();
            case 9: return SystemUiAdapter.dozingContextMessage();
            case 10: return SystemUiAdapter.interactiveMissingMessage();
            case 11: return SelfTestRunner.captureLogcat();
            case 12: return SelfTestRunner.nowMillis();
            case 13: return AppComponentsKt.appSliderUnit();
            case 14: return ConsentDialogKt.onDismiss();
            case 15: return AppThemeKt.getDefaultAppColors();
            case 16: return AppThemeKt.getDefaultAppTypography();
            // Any selector outside 0 to 16, including a negative one, lands here and returns the
            // default animations-enabled value instead of failing.
            default: return AppThemeKt.getDefaultAnimationsEnabled();
        }
    }
}
