/*
 * Defers work for a loaded package until it is invoked, holding the hook instance and the package
 * parameters. The kind picks one of four handlers: 0 to 2 for per-package steps and any other
 * value for the system UI hook. The handler's result is returned.
 */
package io.github.gartano.autoexpand;

import de.robv.android.xposed.callbacks.XC_LoadPackage;

import kotlin.jvm.functions.Function0;

public final class PackageHookStep implements Function0 {
	public final int kind;
	public final MainHook hook;
	public final XC_LoadPackage.LoadPackageParam param;

	public PackageHookStep(MainHook hook, XC_LoadPackage.LoadPackageParam param, int kind) {
		this.kind = kind;
		this.hook = hook;
		this.param = param;
	}

	@Override
	public Object invoke() {
		switch (kind) {
			case 0:
				return MainHook.runPackageHook(hook, param);
			case 1:
				return MainHook.runPackageInit(hook, param);
			case 2:
				return MainHook.runPackageSetup(hook, param);
			default:
				return SystemUiApplicationHook.runSystemUiHook(hook, param);
		}
	}
}
