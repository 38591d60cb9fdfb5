/*
 * Captures a color, a modifier and two ints, then re-invokes checkmarkContent or hairlineContent
 * with them plus the Composer and int given to invoke.
 */
package io.github.gartano.autoexpand.ui.components;

// Recomposition callback; kind selects which composable is re-invoked with the captured arguments.
public final class AppColorLambda implements kotlin.jvm.functions.Function2 {
   public final int kind;
   /**
    * A Compose color packs into a long, so the value is kept here unboxed.
    */
   public final long color;
   public final androidx.compose.ui.Modifier modifier;
   public final int state;
   public final int extra;

   public AppColorLambda(long color, androidx.compose.ui.Modifier modifier, int state, int extra, int kind) {
      this.kind = kind;
      this.color = color;
      this.modifier = modifier;
      this.state = state;
      this.extra = extra;
   }

   @Override
   public Object invoke(Object composer, Object force) {
      switch (kind) {
         // Kind 0 calls checkmarkContent; any other kind calls hairlineContent.
         case 0: return AppComponentsKt.checkmarkContent(color, modifier, state, extra, ((androidx.compose.runtime.Composer)composer), ((Number)force).intValue());
         default: return AppComponentsKt.hairlineContent(color, modifier, state, extra, ((androidx.compose.runtime.Composer)composer), ((Number)force).intValue());
      }
   }
}
