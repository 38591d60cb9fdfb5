/*
 * Adapts two composable renderers to the two-argument form that is called with a Composer and an
 * int. Kind 0 draws one snapshot-history entry and kind 1 draws an app picker. Each constructor
 * fixes its own kind and fills the shared fields with different meanings, so entry holds either an
 * entry or a query, and first and second hold either Function0s or a list and a placeholder.
 */
package io.github.gartano.autoexpand;

import androidx.compose.runtime.Composer;

import io.github.gartano.autoexpand.ui.components.AppComponentsKt;

import java.util.List;

import kotlin.Function;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.functions.Function2;

public final class EntryRenderer implements Function2 {
	public final int kind;
	public final Object entry;
	public final Function0 onClick;
	public final Object first;
	public final Object second;
	public final Function third;
	/**
	 * Captured when the object is built and passed before the Composer, separate from the int
	 * supplied on each call.
	 */
	public final int flags;

	public EntryRenderer(SnapHistoryDb.Entry entry, Function0 onClick, Function0 first, Function0 second, Function0 third, int flags) {
		kind = 0;
		this.entry = entry;
		this.onClick = onClick;
		this.first = first;
		this.second = second;
		this.third = third;
		this.flags = flags;
	}

	/**
	 * Here third is a Function1 query handler and onClick comes fifth, unlike in the kind 0
	 * constructor.
	 */
	public EntryRenderer(String entry, List first, String second, Function1 third, Function0 onClick, int flags) {
		kind = 1;
		this.entry = entry;
		this.first = first;
		this.second = second;
		this.third = third;
		this.onClick = onClick;
		this.flags = flags;
	}

	@Override
	public Object invoke(Object composerArg, Object flagsArg) {
		switch (kind) {
			case 0: {
				final SnapHistoryDb.Entry entryValue = (SnapHistoryDb.Entry) entry;
				final Function0 starToggle = (Function0) first;
				final Function0 onLongPress = (Function0) second;
				final Function0 onDelete = (Function0) third;
				final Composer composer = (Composer) composerArg;
				// The second argument is unboxed, so it must be a non-null Integer.
				final int entryFlags = (Integer) flagsArg;
				return SnapHistoryActivityKt.renderEntry(entryValue, onClick, starToggle, onLongPress, onDelete, flags, composer, entryFlags);
			}
			default: {
				final String query = (String) entry;
				final List apps = (List) first;
				final String placeholder = (String) second;
				final Function1 onQueryChange = (Function1) third;
				final Composer composer = (Composer) composerArg;
				final int layoutFlags = (Integer) flagsArg;
				return AppComponentsKt.renderAppPicker(query, apps, placeholder, onQueryChange, onClick, flags, composer, layoutFlags);
			}
		}
	}
}
