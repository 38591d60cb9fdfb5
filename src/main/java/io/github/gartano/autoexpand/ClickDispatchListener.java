/*
 * Serves as one click listener for five keyboard-hook handlers. The kind picks the handler, the
 * two stored objects are cast to the types it expects, and the clicked view is passed last.
 */
package io.github.gartano.autoexpand;

import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import kotlin.jvm.functions.Function0;

public final class ClickDispatchListener implements View.OnClickListener {
	public final int kind;
	public final Object first;
	public final Object second;

	public ClickDispatchListener(int kind, Object first, Object second) {
		this.kind = kind;
		this.first = first;
		this.second = second;
	}

	@Override
	public void onClick(View view) {
		switch (kind) {
			case 0:
				KeyboardHook.onEditTextClick((KeyboardHook) first, (EditText) second, view);
				return;
			case 1:
				// Kind 1 takes the popup from second and the hook from first, the reverse of kind
				// 0.
				KeyboardHook.onPopupClick((PopupWindow) second, (KeyboardHook) first, view);
				return;
			case 2:
				KeyboardHook.onLayoutClick((LinearLayout) first, (Function0) second, view);
				return;
			case 3:
				KeyboardHook.onPopupActionClick((PopupWindow) first, (Function0) second, view);
				return;
			// Reached for kind 4 and any other value outside 0 to 3.
			default:
				KeyboardHook.onTextViewClick((TextView) first, (Function0) second, view);
				return;
		}
	}

	/**
	 * Shortcut for kind 1. Its parameters come popup first, then hook, while the general
	 * constructor needs the hook as first.
	 */
	public ClickDispatchListener(PopupWindow second, KeyboardHook first) {
		kind = 1;
		this.second = second;
		this.first = first;
	}
}
