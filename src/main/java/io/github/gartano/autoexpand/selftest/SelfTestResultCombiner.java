/*
 * Three-argument function that unboxes both Integer arguments and forwards them with the result to
 * SelfTestRunner.ignoreUpdate.
 */
package io.github.gartano.autoexpand.selftest;

public final class SelfTestResultCombiner implements kotlin.jvm.functions.Function3 {
   @Override
   public Object invoke(Object result, Object severityRank, Object order) {
      return SelfTestRunner.ignoreUpdate(((SelfTestResult)result), (int)severityRank, (int)order);
   }
}
