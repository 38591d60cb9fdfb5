/*
 * Stand-in for the Xposed framework's XposedBridge (the framework can't run here): a real hook
 * registry. hookMethod/hookAllMethods keep each method's callbacks; unhookMethod removes one.
 * The host's part (what ART does for a hooked method on a device) is invokeHooked/callHooked: a call
 * made through them runs every beforeHookedMethod, the original method unless a result or throwable
 * was set, then every afterHookedMethod (in reverse order), and returns the result or throws.
 */
package de.robv.android.xposed;

import android.util.Log;

import java.lang.reflect.Constructor;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Member;
import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

public final class XposedBridge {
    private static final Map<Member, CopyOnWriteArrayList<XC_MethodHook>> hooks = new ConcurrentHashMap<>();

    private XposedBridge() {}

    public static void log(String text) { Log.i("Xposed", text); }

    public static void log(Throwable t) { Log.e("Xposed", Log.getStackTraceString(t)); }

    public static XC_MethodHook.Unhook hookMethod(Member hookMethod, XC_MethodHook callback) {
        if (!(hookMethod instanceof Method) && !(hookMethod instanceof Constructor)) {
            throw new IllegalArgumentException("Only methods and constructors can be hooked: " + hookMethod);
        }
        if (Modifier.isAbstract(hookMethod.getModifiers())) {
            throw new IllegalArgumentException("Cannot hook abstract methods: " + hookMethod);
        }
        List<XC_MethodHook> list = hooks.computeIfAbsent(hookMethod, m -> new CopyOnWriteArrayList<>());
        if (!list.contains(callback)) list.add(callback);
        return callback.new Unhook(hookMethod);
    }

    public static void unhookMethod(Member hookMethod, XC_MethodHook callback) {
        List<XC_MethodHook> list = hooks.get(hookMethod);
        if (list != null) list.remove(callback);
    }

    /** Hooks every method of that name declared by the class itself (not inherited ones). */
    public static Set<XC_MethodHook.Unhook> hookAllMethods(Class<?> hookClass, String methodName, XC_MethodHook callback) {
        Set<XC_MethodHook.Unhook> unhooks = new HashSet<>();
        for (Member method : hookClass.getDeclaredMethods()) {
            if (method.getName().equals(methodName)) unhooks.add(hookMethod(method, callback));
        }
        return unhooks;
    }

    /** Host's part: the callbacks currently registered for a method (a copy). */
    public static List<XC_MethodHook> hooksOf(Member method) {
        List<XC_MethodHook> list = hooks.get(method);
        return list == null ? new ArrayList<>() : new ArrayList<>(list);
    }

    /** Host's part: forgets every hook (between test runs). */
    public static void clearHooks() { hooks.clear(); }

    /** Host's part: calls a method as a hooked method is called on a device. */
    public static Object invokeHooked(Member method, Object thisObject, Object... args) throws Throwable {
        List<XC_MethodHook> callbacks = hooksOf(method);
        XC_MethodHook.MethodHookParam param = new XC_MethodHook.MethodHookParam();
        param.method = method;
        param.thisObject = thisObject;
        param.args = args == null ? new Object[0] : args;
        int before = 0;
        for (; before < callbacks.size(); before++) {
            try {
                callbacks.get(before).callBefore(param);
            } catch (Throwable t) {
                log(t);
                param.setResult(null);
                param.returnEarly = false;
                continue;
            }
            if (param.returnEarly) { before++; break; }
        }
        if (!param.returnEarly) {
            try {
                param.setResult(invokeOriginal(method, thisObject, param.args));
            } catch (InvocationTargetException e) {
                param.setThrowable(e.getCause());
            }
        }
        for (int i = before - 1; i >= 0; i--) {
            Object lastResult = param.getResult();
            Throwable lastThrowable = param.getThrowable();
            try {
                callbacks.get(i).callAfter(param);
            } catch (Throwable t) {
                log(t);
                if (lastThrowable == null) param.setResult(lastResult); else param.setThrowable(lastThrowable);
            }
        }
        return param.getResultOrThrowable();
    }

    /** Host's part: finds the receiver's method by name and arguments and calls it through the hooks. */
    public static Object callHooked(Object thisObject, String methodName, Object... args) throws Throwable {
        Method m = XposedHelpers.findMethodByArgs(thisObject.getClass(), methodName, args);
        return invokeHooked(m, thisObject, args);
    }

    /** Runs the method's own body, bypassing the hooks. */
    public static Object invokeOriginal(Member method, Object thisObject, Object[] args)
            throws IllegalAccessException, InvocationTargetException {
        if (method instanceof Method) {
            Method m = (Method) method;
            m.setAccessible(true);
            return m.invoke(thisObject, args);
        }
        Constructor<?> c = (Constructor<?>) method;
        c.setAccessible(true);
        try {
            return c.newInstance(args);
        } catch (InstantiationException e) {
            throw new IllegalAccessException(e.toString());
        }
    }
}
