/*
 * When run, passes the captured hook and string to KeyboardHook.commitText for variant 0, or to
 * KeyboardHook.insertText for any other variant. The text is fixed at construction, so every run
 * repeats the same call with the same string.
 */
package io.github.gartano.autoexpand;

public final class KeyboardHookStringTask implements Runnable {
    public final int variant;
    public final KeyboardHook hook;
    public final String text;

    public KeyboardHookStringTask(KeyboardHook hook, String text, int variant) {
        this.variant = variant;
        this.hook = hook;
        this.text = text;
    }

    @Override
    public final void run() {
        switch (variant) {
            case 0:
                KeyboardHook.commitText(hook, this.text);
                break;
            default:
                KeyboardHook.insertText(hook, this.text);
                break;
        }
    }
}
