/*
 * Carries the details of one hook failure into a two-argument callback that receives a map key and
 * the entry already stored under it. It passes both, with the captured hook name, target, error
 * and time, to SafeHooks.updateFailure, whose result becomes the stored value.
 */
package io.github.gartano.autoexpand.hook;

import kotlin.jvm.functions.Function2;

// Lambda capturing the failure details that are merged into a HookFailureInfo.
public final class SafeHookFailureHandler implements Function2 {
    public final String hookName;

    public final String targetName;

    public final Throwable error;

    public final long timestamp;

    public SafeHookFailureHandler(String hookName, String targetName, Throwable error, long timestamp) {
        this.hookName = hookName;
        this.targetName = targetName;
        this.error = error;
        this.timestamp = timestamp;
    }

    @Override
    public final Object invoke(Object key, Object existing) {
        // The key must be a String and the existing value a HookFailureInfo, or the cast throws
        // ClassCastException. A null existing value passes the cast unchanged.
        String name = (String) key;
        HookFailureInfo info = (HookFailureInfo) existing;
        return SafeHooks.updateFailure(hookName, targetName, error, timestamp, name, info);
    }
}
