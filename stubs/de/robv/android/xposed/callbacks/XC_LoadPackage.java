/*
 * Stand-in for the Xposed framework's XC_LoadPackage (the framework can't run here): only its
 * LoadPackageParam, the package the framework hands to a module entry. The host fills the fields.
 */
package de.robv.android.xposed.callbacks;

import android.content.pm.ApplicationInfo;

public abstract class XC_LoadPackage {
    public static final class LoadPackageParam {
        public String packageName;
        public String processName;
        public ClassLoader classLoader;
        public ApplicationInfo appInfo;
        public boolean isFirstApplication;

        public LoadPackageParam() {}
    }
}
