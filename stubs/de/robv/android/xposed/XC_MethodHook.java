/*
 * Stand-in for the Xposed framework's XC_MethodHook (the framework can't run here): a hook
 * callback with before/after bodies, the parameters of one hooked call, and the handle that
 * removes a registered hook. XposedBridge keeps the registry and runs the calls.
 */
package de.robv.android.xposed;

import java.lang.reflect.Member;

public abstract class XC_MethodHook {
    public XC_MethodHook() {}

    protected void beforeHookedMethod(MethodHookParam param) throws Throwable {}

    protected void afterHookedMethod(MethodHookParam param) throws Throwable {}

    void callBefore(MethodHookParam param) throws Throwable { beforeHookedMethod(param); }

    void callAfter(MethodHookParam param) throws Throwable { afterHookedMethod(param); }

    /** One hooked call: the method, the receiver, the arguments and the result or throwable. */
    public static final class MethodHookParam {
        public Member method;
        public Object thisObject;
        public Object[] args;
        private Object result;
        private Throwable throwable;
        boolean returnEarly;

        public Object getResult() { return result; }

        /** Sets the result; in beforeHookedMethod this skips the original method. */
        public void setResult(Object result) {
            this.result = result;
            this.throwable = null;
            this.returnEarly = true;
        }

        public Throwable getThrowable() { return throwable; }

        public boolean hasThrowable() { return throwable != null; }

        /** Sets a throwable to be thrown to the caller; in beforeHookedMethod this skips the original. */
        public void setThrowable(Throwable throwable) {
            this.throwable = throwable;
            this.result = null;
            this.returnEarly = true;
        }

        public Object getResultOrThrowable() throws Throwable {
            if (throwable != null) throw throwable;
            return result;
        }
    }

    /** Handle of one registered hook; unhook() removes the callback from the registry. */
    public class Unhook {
        private final Member hookMethod;

        Unhook(Member hookMethod) { this.hookMethod = hookMethod; }

        public Member getHookedMethod() { return hookMethod; }

        public XC_MethodHook getCallback() { return XC_MethodHook.this; }

        public void unhook() { XposedBridge.unhookMethod(hookMethod, XC_MethodHook.this); }
    }
}
