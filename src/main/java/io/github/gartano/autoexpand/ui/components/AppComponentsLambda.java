/*
 * Holds every argument of a check or switch composable so that invoke can call it again. invoke
 * appends the composer and the int force after the captured values and returns what the
 * composable returns.
 */
package io.github.gartano.autoexpand.ui.components;

// Recomposition callback; kind selects which composable is re-invoked with the captured arguments.
public final class AppComponentsLambda implements kotlin.jvm.functions.Function2 {
   public final int kind;
   public final boolean enabled;
   public final kotlin.jvm.functions.Function1 onValueChange;
   public final androidx.compose.ui.Modifier modifier;
   /**
    * Two ints passed through unchanged as the last captured arguments; nothing here reads or
    * changes them.
    */
   public final int primary;
   public final int secondary;

   public AppComponentsLambda(boolean enabled, kotlin.jvm.functions.Function1 onValueChange,
         androidx.compose.ui.Modifier modifier, int primary, int secondary, int kind) {
      this.kind = kind;
      this.enabled = enabled;
      this.onValueChange = onValueChange;
      this.modifier = modifier;
      this.primary = primary;
      this.secondary = secondary;
   }

   @Override
   public Object invoke(Object composer, Object force) {
      switch (kind) {
         // composer must be a Composer or the cast throws; force may be any Number and is narrowed with
         // intValue.
         case 0: return AppComponentsKt.appCheckContent(enabled, onValueChange, modifier, primary, secondary, ((androidx.compose.runtime.Composer)composer), ((Number)force).intValue());
         default: return AppComponentsKt.appSwitchContent(enabled, onValueChange, modifier, primary, secondary, ((androidx.compose.runtime.Composer)composer), ((Number)force).intValue());
      }
   }
}
