/*
 * Runnable whose untyped fields are cast according to the variant. For 0, target, entry and
 * payload become a KeyboardHook, a Context and a Uri for KeyboardHook.loadImageUri. For any other
 * variant they become an ImageView, a ClipboardDatabase.Entry and a Bitmap for
 * KeyboardHook.showEntryImage.
 */
package io.github.gartano.autoexpand;

import android.content.Context;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Parcelable;
import android.widget.ImageView;

public final class KeyboardHookUriTask implements Runnable {
    public final int variant;
    public final Object target;
    public final Object entry;
    public final Parcelable payload;

    public KeyboardHookUriTask(Object target, Object entry, Parcelable payload, int variant) {
        this.variant = variant;
        this.target = target;
        this.entry = entry;
        this.payload = payload;
    }

    @Override
    public final void run() {
        switch (this.variant) {
            case 0:
                KeyboardHook.loadImageUri((KeyboardHook) this.target, (Context) this.entry, (Uri) this.payload);
                break;
            default:
                KeyboardHook.showEntryImage((ImageView) this.target, (ClipboardDatabase.Entry) this.entry, (Bitmap) this.payload);
                break;
        }
    }
}
