/*
 * Captures a Modifier, a content function and two int bit sets, and replays them as one composable
 * call when invoked with a Composer and an Integer flag value. Variant 0 calls
 * DesignSystemKt.sectionContainer and variant 1 calls AppComponentsKt.contentContainer, both with
 * a Function3 block. Any other variant calls ConsentDialogKt.consentDialogContent with a Function1
 * block placed before the modifier.
 */
package io.github.gartano.autoexpand;

import androidx.compose.runtime.Composer;
import androidx.compose.ui.Modifier;

import io.github.gartano.autoexpand.ui.components.AppComponentsKt;
import io.github.gartano.autoexpand.ui.report.ConsentDialogKt;

import kotlin.Function;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.functions.Function2;
import kotlin.jvm.functions.Function3;

public final class ComposeDialogLambda implements Function2 {
    public final int variant;
    /**
     * Typed as the common Function supertype so one field can hold either a Function1 or a
     * Function3. Invoke casts it according to the variant.
     */
    public final Function content;
    public final Modifier modifier;
    public final int changedBits;
    public final int defaultBits;

    /**
     * Always sets variant 2 and takes a Function1, which matches the cast in the default branch.
     */
    public ComposeDialogLambda(Modifier modifier, int changedBits, Function1 content, int defaultBits) {
        this.variant = 2;
        this.content = content;
        this.modifier = modifier;
        this.changedBits = changedBits;
        this.defaultBits = defaultBits;
    }

    @Override
    public final Object invoke(Object composer, Object flags) {
        switch (this.variant) {
            case 0: {
                Function3 block = (Function3) this.content;
                int changed = this.changedBits;
                int defaults = this.defaultBits;
                return DesignSystemKt.sectionContainer(
                        this.modifier, block, changed, defaults, (Composer) composer, ((Integer) flags).intValue());
            }
            case 1: {
                Function3 block = (Function3) this.content;
                int changed = this.changedBits;
                int defaults = this.defaultBits;
                return AppComponentsKt.contentContainer(
                        this.modifier, block, changed, defaults, (Composer) composer, ((Integer) flags).intValue());
            }
            default: {
                Function1 block = (Function1) this.content;
                int changed = this.changedBits;
                int defaults = this.defaultBits;
                return ConsentDialogKt.consentDialogContent(
                        block, this.modifier, changed, defaults, (Composer) composer, ((Integer) flags).intValue());
            }
        }
    }

    /**
     * Takes a caller variant with a Function3. Values 0 and 1 match the Function3 casts. Any other
     * value reaches the branch that casts to Function1.
     */
    public ComposeDialogLambda(Modifier modifier, Function3 content, int changedBits, int defaultBits, int variant) {
        this.variant = variant;
        this.modifier = modifier;
        this.content = content;
        this.changedBits = changedBits;
        this.defaultBits = defaultBits;
    }
}
