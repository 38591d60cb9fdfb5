/*
 * Replays a section label or a top bar with its captured title, modifier, payload and two ints,
 * appending the Composer and int passed to invoke. Unlike the sibling classes, kind is not a
 * constructor argument; each constructor sets it.
 */
package io.github.gartano.autoexpand.ui.components;

import androidx.compose.ui.Modifier;

// Recomposition callback; the constructor used decides which composable is re-invoked.
public final class AppTitleLambda implements kotlin.jvm.functions.Function2 {
   public final int kind;
   public final String title;
   public final Modifier modifier;
   /**
    * Holds a String when kind is 0 and a Function0 when kind is 1. Both fields are final and set
    * as a pair, so the cast in invoke always matches.
    */
   public final Object payload;
   public final int bits;
   public final int mask;

   public AppTitleLambda(String title, Modifier modifier, String payload, int bits, int mask) {
      this.kind = 0;
      this.title = title;
      this.modifier = modifier;
      this.payload = payload;
      this.bits = bits;
      this.mask = mask;
   }

   /**
    * The Function0 comes before the Modifier, which keeps this overload's signature apart from the
    * String one.
    */
   public AppTitleLambda(String title, kotlin.jvm.functions.Function0 payload, Modifier modifier, int bits, int mask) {
      this.kind = 1;
      this.title = title;
      this.payload = payload;
      this.modifier = modifier;
      this.bits = bits;
      this.mask = mask;
   }

   @Override
   public Object invoke(Object composer, Object force) {
      switch (kind) {
         case 0: return AppComponentsKt.sectionLabelContent(title, modifier, (java.lang.String)payload, bits, mask, ((androidx.compose.runtime.Composer)composer), ((Number)force).intValue());
         default: return AppComponentsKt.appTopBarContent(title, (kotlin.jvm.functions.Function0)payload, modifier, bits, mask, ((androidx.compose.runtime.Composer)composer), ((Number)force).intValue());
      }
   }
}
