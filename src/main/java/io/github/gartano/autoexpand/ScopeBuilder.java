/*
 * Supplies one-argument builders for a grid, an app list, a report toggle, text recognition
 * results and a lifecycle effect, choosing among five handlers by kind. The incoming item is the
 * receiver handed in on each call, such as a LazyGridScope, a LazyListScope, a Boolean, recognized
 * Text or a DisposableEffectScope. The three stored objects are cast differently for each kind.
 * The three-argument constructors each fix a kind, and the four-argument one takes the kind
 * explicitly.
 */
package io.github.gartano.autoexpand;

import android.content.Context;

import androidx.compose.foundation.lazy.LazyListScope;
import androidx.compose.foundation.lazy.grid.LazyGridScope;
import androidx.compose.runtime.DisposableEffectScope;
import androidx.compose.runtime.MutableState;
import androidx.compose.runtime.snapshots.SnapshotStateList;
import androidx.lifecycle.u;

import com.google.mlkit.vision.text.Text;
import com.google.mlkit.vision.text.TextRecognizer;

import io.github.gartano.autoexpand.report.ReportController;

import kotlin.jvm.functions.Function0;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.functions.Function3;

public final class ScopeBuilder implements Function1 {
	public final int kind;
	public final Object state;
	public final Object first;
	public final Object second;

	/**
	 * The Context argument named state is stored in field first, and the argument named first is
	 * stored in field state. Callers must order them with this in mind, since kinds 0 and 3 read
	 * them from those swapped fields.
	 */
	public ScopeBuilder(int kind, Context state, Object first, Object second) {
		this.kind = kind;
		this.state = first;
		this.first = state;
		this.second = second;
	}

	@Override
	public Object invoke(Object item) {
		switch (kind) {
			case 0:
				return SnapHistoryActivityKt$SnapHistoryScreen$3.buildGrid((MutableState)state, (Context) first, (SnapHistoryDb) second, (LazyGridScope) item);
			case 1:
				// Reads first and second straight from the list-builder constructor, which stores
				// them without swapping.
				return ZonesScreenKt$ZonesTab$6.populateAppList((SnapshotStateList)first, (Function3) second, (MutableState) state, (LazyListScope) item);
			case 2:
				return SettingsScreensKt.onReportToggled((ReportController) first, (MutableState) state, (MutableState) second, (Boolean) item);
			case 3:
				return SnapperService.onTextRecognized((TextRecognizer) state, (SnapperService) first, (Function0) second, (Text) item);
			// Reached for kind 4 and for any value outside 0 to 3.
			default:
				return SnapperSettingsCardKt.observeLifecycle((u) second, (Context) first, (MutableState) state, (DisposableEffectScope) item);
		}
	}

	public ScopeBuilder(SnapshotStateList first, Function3 second, MutableState state) {
		kind = 1;
		this.first = first;
		this.second = second;
		this.state = state;
	}

	public ScopeBuilder(u second, Context first, MutableState state) {
		kind = 4;
		this.second = second;
		this.first = first;
		this.state = state;
	}

	public ScopeBuilder(ReportController first, MutableState state, MutableState second) {
		kind = 2;
		this.first = first;
		this.state = state;
		this.second = second;
	}
}
