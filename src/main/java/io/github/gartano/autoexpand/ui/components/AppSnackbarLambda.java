/*
 * Replays one of two snackbar host composables with the captured snackbar state, modifier and two
 * ints, appending the Composer and int given to invoke.
 */
package io.github.gartano.autoexpand.ui.components;

// Recomposition callback; kind selects which composable is re-invoked with the captured arguments.
public final class AppSnackbarLambda implements kotlin.jvm.functions.Function2 {
   public final int kind;
   /**
    * Final, so every replay passes the same state object to the composable.
    */
   public final AppSnackbarState snackbarState;
   public final androidx.compose.ui.Modifier modifier;
   public final int state;
   public final int extra;

   public AppSnackbarLambda(AppSnackbarState snackbarState, androidx.compose.ui.Modifier modifier, int state,
         int extra, int kind) {
      this.kind = kind;
      this.snackbarState = snackbarState;
      this.modifier = modifier;
      this.state = state;
      this.extra = extra;
   }

   @Override
   public Object invoke(Object composer, Object force) {
      switch (kind) {
         // Kind 0 calls the Alt variant; every other kind calls appSnackbarHostContent.
         case 0: return AppComponentsKt.appSnackbarHostAltContent(snackbarState, modifier, state, extra, ((androidx.compose.runtime.Composer)composer), ((Number)force).intValue());
         default: return AppComponentsKt.appSnackbarHostContent(snackbarState, modifier, state, extra, ((androidx.compose.runtime.Composer)composer), ((Number)force).intValue());
      }
   }
}
