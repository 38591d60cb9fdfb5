/*
 * Three-argument function that unboxes both Integer arguments and forwards them with the result to
 * SelfTestRunner.ignoreUpdate.
 */
package io.github.gartano.autoexpand.selftest;

public final class SelfTestIgnoreUpdate implements kotlin.jvm.functions.Function3 {
   @Override
   public Object invoke(Object result, Object index, Object total) {
      return SelfTestRunner.ignoreUpdate(((SelfTestResult)result), (int)index, (int)total);
   }
}
