/*
 * Stand-in for the Xposed framework's IXposedHookLoadPackage (the framework can't run here): the
 * module entry the framework calls once per loaded package.
 */
package de.robv.android.xposed;

import de.robv.android.xposed.callbacks.XC_LoadPackage;

public interface IXposedHookLoadPackage {
    void handleLoadPackage(XC_LoadPackage.LoadPackageParam lpparam) throws Throwable;
}
