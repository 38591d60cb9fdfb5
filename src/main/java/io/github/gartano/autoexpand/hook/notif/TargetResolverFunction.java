/*
 * Binds a captured name to a one-argument callback that compares a candidate against that name.
 * Selectors 0 and 1 hand class or method data to DexKitBackend matchers, and any other selector
 * asks HookTargetResolver whether the string does not end with the name.
 */
package io.github.gartano.autoexpand.hook.notif;

import kotlin.jvm.functions.Function1;

import org.luckypray.dexkit.result.ClassData;
import org.luckypray.dexkit.result.MethodData;

// One-argument lambda capturing a name; the selector picks which body runs.
public final class TargetResolverFunction implements Function1<Object, Object> {
    public final int selector;

    public final String name;

    public TargetResolverFunction(String name, int selector) {
        this.selector = selector;
        this.name = name;
    }

    @Override
    public final Object invoke(Object it) {
        switch (selector) {
            case 0: return DexKitBackend.matchesClassData(name, (ClassData) it);
            case 1: return DexKitBackend.matchesMethodData(name, (MethodData) it);
            // Here the argument must be a String, unlike the two cases above, which cast to
            // matcher data types.
            default: return HookTargetResolver.doesNotEndWith(name, (String) it);
        }
    }
}
