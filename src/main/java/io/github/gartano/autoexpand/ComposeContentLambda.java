/*
 * Binds the arguments of one composable call into a function of a Composer and an Integer flag
 * value. The first constructor sets variant 0, whose invoke calls DesignSystemKt.clickableCard
 * with a Function0 click action and Function3 content. The second sets variant 1, whose invoke
 * calls AppComponentsKt.iconLabel with an ImageVector and a String. The untyped slot and label
 * fields hold different types per variant, and invoke casts them back on that basis.
 */
package io.github.gartano.autoexpand;

import androidx.compose.runtime.Composer;
import androidx.compose.ui.Modifier;
import androidx.compose.ui.graphics.vector.ImageVector;

import io.github.gartano.autoexpand.ui.components.AppComponentsKt;

import kotlin.jvm.functions.Function0;
import kotlin.jvm.functions.Function2;
import kotlin.jvm.functions.Function3;

public final class ComposeContentLambda implements Function2 {
    public final int variant;
    public final Modifier modifier;
    /**
     * Holds the Function0 click action for variant 0 and the ImageVector for variant 1.
     */
    public final Object slot;
    public final long color;
    /**
     * Holds the Function3 content for variant 0 and the label String for variant 1.
     */
    public final Object label;
    /**
     * changed and defaultBits are forwarded unchanged to either callee, followed by the Composer
     * and the unboxed flags.
     */
    public final int changed;
    public final int defaultBits;

    public ComposeContentLambda(Modifier modifier, Function0 onClick, long color, Function3 content, int changed, int defaultBits) {
        this.variant = 0;
        this.modifier = modifier;
        this.slot = onClick;
        this.color = color;
        this.label = content;
        this.changed = changed;
        this.defaultBits = defaultBits;
    }

    @Override
    public final Object invoke(Object composer, Object flags) {
        switch (this.variant) {
            case 0:
                Function0 onClick = (Function0) this.slot;
                Function3 content = (Function3) this.label;
                return DesignSystemKt.clickableCard(
                        this.modifier,
                        onClick,
                        this.color,
                        content,
                        this.changed,
                        this.defaultBits,
                        (Composer) composer,
                        ((Integer) flags).intValue());
            // These casts only match instances built by the second constructor, which is the only
            // one that sets variant 1.
            default:
                ImageVector imageVector = (ImageVector) this.slot;
                String text = (String) this.label;
                return AppComponentsKt.iconLabel(
                        imageVector,
                        text,
                        this.modifier,
                        this.color,
                        this.changed,
                        this.defaultBits,
                        (Composer) composer,
                        ((Integer) flags).intValue());
        }
    }

    public ComposeContentLambda(ImageVector imageVector, String text, Modifier modifier, long color, int changed, int defaultBits) {
        this.variant = 1;
        this.slot = imageVector;
        this.label = text;
        this.modifier = modifier;
        this.color = color;
        this.changed = changed;
        this.defaultBits = defaultBits;
    }
}
