/*
 * Kotlin no-argument function whose invoke returns AutoReportFactory.nowMillis(), boxed as an
 * Object.
 */
package io.github.gartano.autoexpand.report;

public final class AutoReportClock implements kotlin.jvm.functions.Function0 {
   @Override
   public Object invoke() {
      return AutoReportFactory.nowMillis();
   }
}
