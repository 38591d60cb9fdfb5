/*
 * Gives the notification, self-test, theme and debug code one shared Function1 type. The selector
 * chosen at construction sends the single argument to one of fourteen static helpers, after
 * casting it to the type that helper takes. The result is boxed as Object. An argument of the
 * wrong type for the selector fails with ClassCastException at the cast, before the helper runs.
 */
package io.github.gartano.autoexpand.hook.notif;

import android.content.Context;

import androidx.compose.ui.graphics.GraphicsLayerScope;

import io.github.gartano.autoexpand.debug.TestNotifier;
import io.github.gartano.autoexpand.hook.notif.systemui.Capabilities;
import io.github.gartano.autoexpand.hook.notif.systemui.Piece;
import io.github.gartano.autoexpand.hook.notif.systemui.SystemUiAdapter;
import io.github.gartano.autoexpand.selftest.SelfTestRunner;
import io.github.gartano.autoexpand.selftest.SelfTestVerdict;
import io.github.gartano.autoexpand.ui.components.AppComponentsKt;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.Map;

import kotlin.Pair;
import kotlin.jvm.functions.Function1;

// Shared one-argument lambda; the selector picks which body runs.
public final class NotifDispatchFunction implements Function1<Object, Object> {
    public final int selector;

    public NotifDispatchFunction(int selector) { this.selector = selector; }

    @Override
    public final Object invoke(Object it) {
        switch (selector) {
            case 0: return HookTargetResolver.fieldName((Field) it);
            case 1: return HookTargetResolver.nameLength((String) it);
            case 2: return HookTargetResolver.methodName((Method) it);
            case 3: return NotifHooks.pieceName((Piece) it);
            case 4: return OemDetector.formatEntry((Pair) it);
            case 5: return Capabilities.classNameOf((Class) it);
            // Cases 6 to 8 each build a set keyed from a String. SystemUiNotifFunction casts its
            // wrapped mapper to this class before it calls the set-building helpers.
            case 6: return SystemUiAdapter.newSummarySet((String) it);
            case 7: return SystemUiAdapter.newPkgSummarySet((String) it);
            case 8: return SystemUiAdapter.newGroupPeerSet((String) it);
            case 9: return SelfTestRunner.requestDiag((Context) it);
            case 10: return SelfTestRunner.sleepMillis((Long) it);
            case 11: return SelfTestVerdict.formatEntry((Map.Entry) it);
            case 12: return AppComponentsKt.topBarLayerContent((GraphicsLayerScope) it);
            // Every selector from 13 up, and every negative one, reaches this case and needs an
            // Integer argument.
            default: return TestNotifier.longTextLine((Integer) it);
        }
    }
}
