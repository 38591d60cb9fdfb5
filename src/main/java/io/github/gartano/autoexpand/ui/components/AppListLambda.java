/*
 * Holds the item list, selected index, selection callback and modifier of a segmented control,
 * plus two trailing ints. invoke replays them into appSegmented or appSegmentedContent, together
 * with the Composer and int it receives.
 */
package io.github.gartano.autoexpand.ui.components;

// Recomposition callback; kind selects which composable is re-invoked with the captured arguments.
public final class AppListLambda implements kotlin.jvm.functions.Function2 {
   public final int kind;
   public final java.util.List items;
   /**
    * Passed on as is; nothing here checks it against the size of items.
    */
   public final int selected;
   public final kotlin.jvm.functions.Function1 onSelect;
   public final androidx.compose.ui.Modifier modifier;
   public final int bits;
   public final int mask;

   public AppListLambda(java.util.List items, int selected, kotlin.jvm.functions.Function1 onSelect,
         androidx.compose.ui.Modifier modifier, int bits, int mask, int kind) {
      this.kind = kind;
      this.items = items;
      this.selected = selected;
      this.onSelect = onSelect;
      this.modifier = modifier;
      this.bits = bits;
      this.mask = mask;
   }

   @Override
   public Object invoke(Object composer, Object force) {
      switch (kind) {
         // Kind 0 calls appSegmented; every other kind, not only 1, calls appSegmentedContent.
         case 0: return AppComponentsKt.appSegmented(items, selected, onSelect, modifier, bits, mask, ((androidx.compose.runtime.Composer)composer), ((Number)force).intValue());
         default: return AppComponentsKt.appSegmentedContent(items, selected, onSelect, modifier, bits, mask, ((androidx.compose.runtime.Composer)composer), ((Number)force).intValue());
      }
   }
}
