/*
 * Supplies the item-building callback for two lazy lists. It receives a LazyListScope and passes
 * it, together with the captured list and context objects, to a builder. The two branches give the
 * same fields different meanings.
 */
package io.github.gartano.autoexpand;

import android.content.Context;
import android.content.SharedPreferences;

import androidx.compose.foundation.lazy.LazyListScope;
import androidx.compose.runtime.MutableState;

import io.github.gartano.autoexpand.ui.theme.AppColorTokens;

import java.util.List;

import kotlin.jvm.functions.Function1;
import kotlin.jvm.functions.Function2;
import kotlin.jvm.functions.Function3;

public final class LazyListBuilder implements Function1 {
    public final int type;
    public final List items;
    public final Object first;
    public final Object second;
    public final MutableState state;
    public final Object third;

    /**
     * first, second and third are untyped because their meaning depends on the selector. For 0
     * they hold SharedPreferences, Context and AppColorTokens. Otherwise they hold a Function3, a
     * Function2 and a second MutableState.
     */
    public LazyListBuilder(List items, Object first, Object second, MutableState state, Object third, int type) {
        this.type = type;
        this.items = items;
        this.first = first;
        this.second = second;
        this.state = state;
        this.third = third;
    }

    @Override // kotlin.jvm.functions.Function1
    public final Object invoke(Object scope) {
        switch (type) {
            case 0:
                // Only selector 0 builds the app list. Any other value builds shortcut items, so a
                // wrongly typed capture shows up as a ClassCastException on the first invoke.
                return AppListActivityKt$AppListScreen$2.buildAppList(items, (SharedPreferences) first, (Context) second, state, (AppColorTokens) this.third, (LazyListScope) scope);
            default:
                return ZonesScreenKt$ZonesTab$9.buildShortcutItems(items, (Function3) first, (Function2) second, state, (MutableState) this.third, (LazyListScope) scope);
        }
    }
}
