/*
 * Binds two stored objects and a changed value into a Function2 that takes a Composer and an
 * Integer, and forwards everything to one of four screen functions. Each branch casts first and
 * second to its own pair of types. An instance is only usable with the branch it was built for.
 */
package io.github.gartano.autoexpand;

import android.content.Context;
import android.content.SharedPreferences;

import androidx.compose.runtime.Composer;

import java.util.List;

import kotlin.jvm.functions.Function0;
import kotlin.jvm.functions.Function2;

public final class ComposeBinder implements Function2 {
    public final int type;
    public final Object first;
    public final Object second;
    public final int changed;

    /**
     * The parameter order is changed, type, first, second, which differs from the field order.
     * Swapping the two ints would select a different screen.
     */
    public ComposeBinder(int changed, int type, Object first, Object second) {
        this.type = type;
        this.first = first;
        this.second = second;
        this.changed = changed;
    }

    @Override // kotlin.jvm.functions.Function2
    public final Object invoke(Object composer, Object force) {
        switch (type) {
            // Copying second into a typed local before the call has the same effect as the inline
            // casts in cases 1 and 2.
            case 0:
                Function0 callback = (Function0) second;
                return AppListActivityKt.AppListScreenRestart((SharedPreferences) first, callback, this.changed, (Composer) composer, ((Integer) force).intValue());
            case 1:
                return HomeScreenKt.HomeScreenRestart((Context) first, (Function0) second, this.changed, (Composer) composer, ((Integer) force).intValue());
            case 2:
                return SettingsScreensKt.SettingsListRestart((String) first, (List) second, this.changed, (Composer) composer, ((Integer) force).intValue());
            // Selector 3 and any value other than 0 to 2 reach this branch. Here second must be a
            // Function2, not a Function0.
            default:
                Function2 content = (Function2) second;
                return TestingScreenKt.TestingScreenRestart((SharedPreferences) first, content, this.changed, (Composer) composer, ((Integer) force).intValue());
        }
    }
}
