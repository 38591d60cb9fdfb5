/*
 * When run, calls KeyboardHook.runDeferredRefresh on the captured hook for variant 0 and
 * KeyboardHook.runDeferredDismiss for any other variant, so either call can be scheduled as a
 * plain Runnable.
 */
package io.github.gartano.autoexpand;

public final class KeyboardHookTask implements Runnable {
    public final int variant;
    public final KeyboardHook hook;

    public KeyboardHookTask(KeyboardHook hook, int variant) {
        this.variant = variant;
        this.hook = hook;
    }

    @Override
    public final void run() {
        switch (variant) {
            case 0:
                KeyboardHook.runDeferredRefresh(hook);
                break;
            default:
                KeyboardHook.runDeferredDismiss(hook);
                break;
        }
    }
}
