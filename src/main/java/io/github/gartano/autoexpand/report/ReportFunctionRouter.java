/*
 * Puts many single-argument helpers behind one Function1 type. Each instance fixes its target
 * through kind, and invoke casts the argument to that target's parameter type and returns the
 * target's result as an Object.
 */
package io.github.gartano.autoexpand.report;

// Single-argument function references; kind selects the static target and its parameter type.
public final class ReportFunctionRouter implements kotlin.jvm.functions.Function1 {
   /**
    * Set once. Values 0 through 12 each select their own case, and every other value, negative
    * ones included, selects redactAssignment.
    */
   public final int kind;

   public ReportFunctionRouter(int kind) {
      this.kind = kind;
   }

   @Override
   public Object invoke(Object arg) {
      // If kind does not match the argument's runtime type, the cast here throws
      // ClassCastException; construction does not check it.
      switch (kind) {
         case 0: return Diagnoser.severityRankOf(((Diagnoser.Ranked)arg));
         case 1: return Diagnoser.orderOf(((Diagnoser.Ranked)arg));
         case 2: return Diagnoser.codeOf(((Diagnoser.Ranked)arg));
         case 3: return AutoReportFactory.zipReport(((io.github.gartano.autoexpand.report.ReportInput)arg));
         case 4: return DiagParser.trimLine(((java.lang.String)arg));
         case 5: return DiagParser.isNotEmpty(((java.lang.String)arg));
         case 6: return Diagnoser.titleOf(((Diagnosis)arg));
         case 7: return Diagnoser.entryText(((java.util.Map.Entry)arg));
         case 8: return PrefsReportStore.formatPending(((PendingReport)arg));
         case 9: return PrefsReportStore.formatCount(((java.util.Map.Entry)arg));
         case 10: return PrefsReportStore.trimLine(((java.lang.String)arg));
         case 11: return PrefsReportStore.isNonEmpty(((java.lang.String)arg));
         case 12: return Redact.redactMatch(((kotlin.text.MatchResult)arg));
         default: return Redact.redactAssignment(((kotlin.text.MatchResult)arg));
      }
   }
}
