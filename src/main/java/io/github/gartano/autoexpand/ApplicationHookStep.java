/*
 * Holds the hook and an Application so that a system UI step can run later. Kind 0 calls the ready
 * handler, kind 1 the attached handler, and every other value the created handler, returning that
 * handler's result.
 */
package io.github.gartano.autoexpand;

import android.app.Application;

import kotlin.jvm.functions.Function0;

public final class ApplicationHookStep implements Function0 {
	public final int kind;
	public final MainHook hook;
	public final Application application;

	public ApplicationHookStep(MainHook hook, Application application, int kind) {
		this.kind = kind;
		this.hook = hook;
		this.application = application;
	}

	@Override
	public Object invoke() {
		switch (kind) {
			case 0:
				return SystemUiApplicationHook.onApplicationReady(hook, application);
			case 1:
				return SystemUiApplicationHook.onApplicationAttached(hook, application);
			default:
				return SystemUiApplicationHook.onApplicationCreated(hook, application);
		}
	}
}
