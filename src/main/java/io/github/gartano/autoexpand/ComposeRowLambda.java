/*
 * Wraps one composable row call as a two-argument function that takes a Composer and an Integer of
 * change flags. The List constructor sets variant 0, whose invoke calls
 * DesignSystemKt.optionListRow. The String constructor sets variant 1, whose invoke calls
 * ZonesScreenKt.zoneTextRow. Every field is final, so an instance repeats the same call with the
 * same captured arguments each time it is invoked.
 */
package io.github.gartano.autoexpand;

import androidx.compose.runtime.Composer;

import java.util.List;

import kotlin.jvm.functions.Function1;
import kotlin.jvm.functions.Function2;

public final class ComposeRowLambda implements Function2 {
    public final int variant;
    public final String title;
    public final String subtitle;
    public final String key;
    /**
     * Holds a List for variant 0 and a String for variant 1. Invoke casts it back by variant, so
     * the stored type must match the variant the constructor set.
     */
    public final Object value;
    public final Function1 onChange;
    /**
     * changedBits and defaultBits are forwarded unchanged as the callee's own int parameters,
     * ahead of the Composer and flags.
     */
    public final int changedBits;
    public final int defaultBits;

    public ComposeRowLambda(
            String title, String subtitle, String key, String value, Function1 onChange, int changedBits, int defaultBits) {
        this.variant = 1;
        this.title = title;
        this.subtitle = subtitle;
        this.key = key;
        this.value = value;
        this.onChange = onChange;
        this.changedBits = changedBits;
        this.defaultBits = defaultBits;
    }

    @Override
    public final Object invoke(Object composer, Object flags) {
        switch (this.variant) {
            case 0:
                List list = (List) this.value;
                // The two callees take their arguments in different orders: the list goes second
                // here, while the text goes fourth in zoneTextRow.
                return DesignSystemKt.optionListRow(
                        this.title,
                        list,
                        this.subtitle,
                        this.onChange,
                        this.key,
                        this.changedBits,
                        this.defaultBits,
                        (Composer) composer,
                        ((Integer) flags).intValue());
            // Only variant 1 reaches this branch from the constructors shown.
            default:
                String text = (String) this.value;
                return ZonesScreenKt.zoneTextRow(
                        this.title,
                        this.subtitle,
                        this.key,
                        text,
                        this.onChange,
                        this.changedBits,
                        this.defaultBits,
                        (Composer) composer,
                        ((Integer) flags).intValue());
        }
    }

    public ComposeRowLambda(
            String title, List options, String subtitle, Function1 onChange, String key, int changedBits, int defaultBits) {
        this.variant = 0;
        this.title = title;
        this.value = options;
        this.subtitle = subtitle;
        this.onChange = onChange;
        this.key = key;
        this.changedBits = changedBits;
        this.defaultBits = defaultBits;
    }
}
