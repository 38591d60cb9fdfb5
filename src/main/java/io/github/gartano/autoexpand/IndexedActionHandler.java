/*
 * Unboxes an Integer and passes it, between the captured list and Function1, to one of three
 * handlers. Variants 0 and 1 reach two different SnapperSettingsCard onItemChosen methods, and any
 * other variant reaches DesignSystemKt.onListItemChosen.
 */
package io.github.gartano.autoexpand;

import java.util.List;

import kotlin.jvm.functions.Function1;

public final class IndexedActionHandler implements Function1 {
    public final int variant;
    public final List list;
    public final Function1 callback;

    public IndexedActionHandler(List list, int variant, Function1 callback) {
        this.variant = variant;
        this.list = list;
        this.callback = callback;
    }

    @Override // kotlin.jvm.functions.Function1
    public final Object invoke(Object value) {
        // Unboxed before the switch, and not compared with the list size here, so the callee
        // receives the raw index.
        int intValue = ((Integer) value).intValue();
        switch (variant) {
            case 0:
                return SnapperSettingsCardKt$SnapperSettingsCard$2.onItemChosen(list, intValue, callback);
            case 1:
                return SnapperSettingsCardKt$SnapperSettingsCard$2$4.onItemChosen(list, intValue, callback);
            default:
                return DesignSystemKt.onListItemChosen(list, intValue, callback);
        }
    }
}
