/*
 * Zero-argument button callbacks. invoke passes the captured Function1 to answerYes when kind is 0
 * and to answerNo for every other kind.
 */
package io.github.gartano.autoexpand.ui.report;

// Button callbacks of the consent dialog; kind selects the answer passed on.
public final class ConsentAnswerClick implements kotlin.jvm.functions.Function0 {
   /**
    * Any value other than 0 gives the no answer.
    */
   public final int kind;
   public final kotlin.jvm.functions.Function1 callback;

   public ConsentAnswerClick(kotlin.jvm.functions.Function1 callback, int kind) {
      this.kind = kind;
      this.callback = callback;
   }

   @Override
   public Object invoke() {
      switch (kind) {
         case 0: return ConsentDialogKt$ConsentDialog$3.answerYes(callback);
         default: return ConsentDialogKt$ConsentDialog$3.answerNo(callback);
      }
   }
}
