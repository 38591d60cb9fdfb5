/*
 * Binds an int and a Function1 into a zero-argument function. Invoking it calls
 * DesignSystemKt.onIndexClick for variant 0 and DesignSystemKt.onIndexSelect for any other
 * variant.
 */
package io.github.gartano.autoexpand;

import kotlin.jvm.functions.Function0;
import kotlin.jvm.functions.Function1;

public final class DesignSystemSupplier implements Function0 {
    public final int variant;
    public final int bits;
    public final Function1 block;

    /**
     * Parameter order is bits, variant, block, with the variant in the middle rather than last.
     */
    public DesignSystemSupplier(int bits, int variant, Function1 block) {
        this.variant = variant;
        this.bits = bits;
        this.block = block;
    }

    @Override // kotlin.jvm.functions.Function0
    public final Object invoke() {
        switch (this.variant) {
            case 0:
                return DesignSystemKt.onIndexClick(this.bits, this.block);
            default:
                return DesignSystemKt.onIndexSelect(this.bits, this.block);
        }
    }
}
