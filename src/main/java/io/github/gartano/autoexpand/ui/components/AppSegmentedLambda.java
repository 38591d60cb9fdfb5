/*
 * Click callback that passes its captured index and selection function to selectOption. The index
 * goes first, and invoke returns selectOption's result.
 */
package io.github.gartano.autoexpand.ui.components;

// Click callback for one segment: selects the option at the captured index.
public final class AppSegmentedLambda implements kotlin.jvm.functions.Function0 {
   public final kotlin.jvm.functions.Function1 onSelect;
   public final int index;

   public AppSegmentedLambda(kotlin.jvm.functions.Function1 onSelect, int index) {
      this.onSelect = onSelect;
      this.index = index;
   }

   @Override
   public Object invoke() {
      return AppComponentsKt$AppSegmented$2.selectOption(index, onSelect);
   }
}
