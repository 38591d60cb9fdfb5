/*
 * Runs one static KeyboardHook method on a captured clipboard entry, passing the
 * ClipboardDatabase, the entry, a View and a Function0 callback in that order. Variant 0 calls
 * pinClipboardEntry, 1 calls deleteClipboardEntry, and any other value calls copyClipboardEntry.
 */
package io.github.gartano.autoexpand;

import android.view.View;

import kotlin.jvm.functions.Function0;

public final class ClipboardEntryTask implements Runnable {
    public final int variant;
    public final ClipboardDatabase database;
    public final ClipboardDatabase.Entry entry;
    public final View view;
    public final Function0 callback;

    public ClipboardEntryTask(ClipboardDatabase database, ClipboardDatabase.Entry entry, View view, Function0 callback, int variant) {
        this.variant = variant;
        this.database = database;
        this.entry = entry;
        this.view = view;
        this.callback = callback;
    }

    @Override
    public final void run() {
        switch (this.variant) {
            case 0:
                KeyboardHook.pinClipboardEntry(this.database, this.entry, this.view, this.callback);
                break;
            case 1:
                KeyboardHook.deleteClipboardEntry(this.database, this.entry, this.view, this.callback);
                break;
            // Any variant other than 0 or 1 lands here, including negative values.
            default:
                KeyboardHook.copyClipboardEntry(this.database, this.entry, this.view, this.callback);
                break;
        }
    }
}
