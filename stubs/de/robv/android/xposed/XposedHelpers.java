/*
 * Stand-in for the Xposed framework's XposedHelpers (the framework can't run here): finding a
 * method by name and parameter types and hooking it through XposedBridge's registry, and calling a
 * method by name via reflection.
 */
package de.robv.android.xposed;

import java.lang.reflect.Method;

public final class XposedHelpers {
    private XposedHelpers() {}

    /** Thrown when a class can't be found (as the framework's own wrapper). */
    public static final class ClassNotFoundError extends Error {
        public ClassNotFoundError(Throwable cause) { super(cause); }
    }

    /** Thrown when a call made through callMethod throws (the cause is the original throwable). */
    public static final class InvocationTargetError extends Error {
        public InvocationTargetError(Throwable cause) { super(cause); }
    }

    public static Class<?> findClass(String className, ClassLoader classLoader) {
        try {
            return Class.forName(className, false, classLoader);
        } catch (ClassNotFoundException e) {
            throw new ClassNotFoundError(e);
        }
    }

    /** The last element is the callback; the rest are parameter types as Class or class name. */
    public static XC_MethodHook.Unhook findAndHookMethod(Class<?> clazz, String methodName, Object... parameterTypesAndCallback) {
        if (parameterTypesAndCallback.length == 0
                || !(parameterTypesAndCallback[parameterTypesAndCallback.length - 1] instanceof XC_MethodHook)) {
            throw new IllegalArgumentException("no callback defined");
        }
        XC_MethodHook callback = (XC_MethodHook) parameterTypesAndCallback[parameterTypesAndCallback.length - 1];
        Class<?>[] types = new Class<?>[parameterTypesAndCallback.length - 1];
        for (int i = 0; i < types.length; i++) {
            Object t = parameterTypesAndCallback[i];
            types[i] = t instanceof Class ? (Class<?>) t : findClass((String) t, clazz.getClassLoader());
        }
        return XposedBridge.hookMethod(findMethodExact(clazz, methodName, types), callback);
    }

    public static XC_MethodHook.Unhook findAndHookMethod(String className, ClassLoader classLoader, String methodName, Object... parameterTypesAndCallback) {
        return findAndHookMethod(findClass(className, classLoader), methodName, parameterTypesAndCallback);
    }

    static Method findMethodExact(Class<?> clazz, String methodName, Class<?>... types) {
        for (Class<?> c = clazz; c != null; c = c.getSuperclass()) {
            try {
                Method m = c.getDeclaredMethod(methodName, types);
                m.setAccessible(true);
                return m;
            } catch (NoSuchMethodException ignored) {
            }
        }
        throw new NoSuchMethodError(clazz.getName() + "#" + methodName);
    }

    /** The first method of that name, declared by the class or a superclass, whose parameters take the arguments. */
    static Method findMethodByArgs(Class<?> clazz, String methodName, Object... args) {
        Object[] a = args == null ? new Object[0] : args;
        for (Class<?> c = clazz; c != null; c = c.getSuperclass()) {
            for (Method m : c.getDeclaredMethods()) {
                if (m.getName().equals(methodName) && accepts(m.getParameterTypes(), a)) {
                    m.setAccessible(true);
                    return m;
                }
            }
        }
        throw new NoSuchMethodError(clazz.getName() + "#" + methodName);
    }

    private static boolean accepts(Class<?>[] types, Object[] args) {
        if (types.length != args.length) return false;
        for (int i = 0; i < types.length; i++) {
            if (args[i] == null) {
                if (types[i].isPrimitive()) return false;
            } else if (!box(types[i]).isInstance(args[i])) {
                return false;
            }
        }
        return true;
    }

    private static Class<?> box(Class<?> t) {
        if (!t.isPrimitive()) return t;
        if (t == boolean.class) return Boolean.class;
        if (t == int.class) return Integer.class;
        if (t == long.class) return Long.class;
        if (t == float.class) return Float.class;
        if (t == double.class) return Double.class;
        if (t == char.class) return Character.class;
        if (t == byte.class) return Byte.class;
        if (t == short.class) return Short.class;
        return Void.class;
    }

    /** Calls the object's method by name through reflection (hooks run as on a device). */
    public static Object callMethod(Object obj, String methodName, Object... args) {
        Method m = findMethodByArgs(obj.getClass(), methodName, args);
        try {
            return XposedBridge.invokeHooked(m, obj, args);
        } catch (Throwable t) {
            throw new InvocationTargetError(t);
        }
    }
}
