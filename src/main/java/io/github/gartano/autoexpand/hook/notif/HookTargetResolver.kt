/*
 * Resolves SystemUI classes, fields and methods by reflection, starting with exact candidate names
 * and falling back to looser searches when those fail. findClass tries each listed name in order,
 * then asks DexKitBackend for names matching the first candidate's simple name. findField and
 * findMethod walk from the target up the superclass chain. findMethod can then fall back to
 * matching on parameter and return shape plus a name hint. Every lookup failure is logged under
 * the AENotif tag and becomes null or an empty result instead of an exception, and any result that
 * is not unique is rejected.
 */
package io.github.gartano.autoexpand.hook.notif

import android.content.Context
import android.util.Log
import java.lang.reflect.Field
import java.lang.reflect.Method
import java.lang.reflect.Modifier

internal object HookTargetResolver {

    /**
     * Log tag shared by every resolver message, so lookup traces can be filtered together.
     */
    private const val TAG = "AENotif"

    /**
     * Hands the source directory and context to DexKitBackend, which dexKitClass later queries
     * when no candidate name loads.
     */
    fun prepare(sourceDir: String?, context: Context?) {
        DexKitBackend.prepare(sourceDir, context)
    }

    /**
     * Catches any Throwable, not just ClassNotFoundException, so linkage or initialisation errors
     * also come back as null after a debug log.
     */
    fun load(classLoader: ClassLoader, name: String): Class<*>? = try {
        classLoader.loadClass(name)
    } catch (e: Throwable) {
        Log.d(TAG, "resolver class $name unreadable (${e.javaClass.simpleName})")
        null
    }

    /**
     * Returns the first name in list order that loads; names must not be empty, because
     * names.first() is read after the loop.
     */
    fun findClass(
        classLoader: ClassLoader,
        logical: String,
        names: List<String>,
    ): Class<*>? {
        for (name in names) {
            val cls = try {
                classLoader.loadClass(name)
            } catch (e: Throwable) {
                Log.d(TAG, "resolver $logical: candidate $name unreadable (${e.javaClass.simpleName})")
                null
            } ?: continue
            // Only a non-first candidate is logged at info level, so the primary name loading
            // quietly is the expected case.
            if (name != names.first()) {
                Log.i(TAG, "resolver $logical=$name (fallback candidate)")
            }
            return cls
        }
        // For "com.android.systemui.statusbar.notification.row.ExpandableNotificationRow" the
        // DexKit hint becomes "ExpandableNotificationRow".
        val simpleName = names.first().substringAfterLast('.')
        dexKitClass(classLoader, logical, simpleName)?.let { return it }
        Log.w(TAG, "resolver $logical: none of ${names.size} candidates loaded")
        return null
    }

    /**
     * Tries every name at one class level before moving to the superclass, so a subclass field
     * with a later name wins over a superclass field with the first name; a found field is made
     * accessible, and a null target returns null.
     */
    fun findField(target: Class<*>?, names: List<String>): Field? {
        var cls: Class<*>? = target ?: return null
        while (cls != null) {
            for (name in names) {
                try {
                    return cls.getDeclaredField(name).apply { isAccessible = true }
                } catch (e: Throwable) {
                    Log.d(
                        TAG,
                        "resolver ${cls.name}.$name field miss (${e.javaClass.simpleName})",
                    )
                }
            }
            cls = cls.superclass
        }
        return null
    }

    fun findMethod(
        target: Class<*>?,
        names: List<String>,
        paramTypes: List<Class<*>>,
        returnType: Class<*>? = null,
        hints: List<String> = emptyList(),
    ): Method? {
        // Exact phase: getDeclaredMethod needs the parameter types to match exactly, and the
        // subclass is searched first.
        var cls: Class<*>? = target ?: return null
        while (cls != null) {
            for (name in names) {
                try {
                    return cls.getDeclaredMethod(name, *paramTypes.toTypedArray()).apply {
                        isAccessible = true
                    }
                } catch (e: Throwable) {
                    Log.d(
                        TAG,
                        "resolver ${cls.name}.$name exact miss (${e.javaClass.simpleName})",
                    )
                }
            }
            cls = cls.superclass
        }
        // Without hints there is no shape search, so an exact miss ends here.
        if (hints.isEmpty()) return null

        val matches = ArrayList<Method>()
        // Restarts from the target and stops before Object, so methods declared on Object are
        // never candidates.
        cls = target
        while (cls != null && cls != Any::class.java) {
            val declared = try {
                cls.declaredMethods
            } catch (e: Throwable) {
                Log.d(
                    TAG,
                    "resolver ${cls.name}.declaredMethods unreadable " +
                        "(${e.javaClass.simpleName})",
                )
                emptyArray()
            }
            for (method in declared) {
                if (!shapeMatches(method, paramTypes, returnType)) continue
                val lower = method.name.lowercase()
                // The hint match ignores case, so the hint "expand" matches "setUserExpanded".
                if (hints.any { lower.contains(it.lowercase()) }) {
                    matches.add(method)
                }
            }
            cls = cls.superclass
        }
        // The key is the name plus the parameter types and ignores the declaring class, so an
        // override seen in both subclass and superclass counts once; the subclass copy is kept
        // because it was added first.
        val unique = matches
            .distinctBy { "${it.name}${it.parameterTypes.joinToString(",")}" }
        // More than one distinct match gives null rather than a guess, so a renamed or overloaded
        // target never gets the wrong hook.
        return when (unique.size) {
            0 -> null
            1 -> unique.first().also {
                it.isAccessible = true
                Log.i(
                    TAG,
                    "resolver ${target.name}.${names.first()} matched by shape -> ${it.name}",
                )
            }
            else -> {
                Log.w(
                    TAG,
                    "resolver ${target.name}.${names.first()} ambiguous: " +
                        unique.joinToString(",") { it.name },
                )
                null
            }
        }
    }

    private fun shapeMatches(
        method: Method,
        paramTypes: List<Class<*>>,
        returnType: Class<*>?,
    ): Boolean {
        // Static and abstract methods are skipped, so only concrete instance methods can match by
        // shape.
        if (Modifier.isStatic(method.modifiers) || Modifier.isAbstract(method.modifiers)) {
            return false
        }
        val methodParams = method.parameterTypes
        if (methodParams.size != paramTypes.size) return false
        // Each declared parameter must accept the requested type, so a method taking Object
        // matches a requested View, and an int parameter matches a requested Integer.
        if (methodParams.indices.any { !accepts(methodParams[it], paramTypes[it]) }) {
            return false
        }
        // A null returnType accepts any return; otherwise the requested type must accept what the
        // method returns.
        return returnType == null || accepts(returnType, method.returnType)
    }

    /**
     * Only the expected side is boxed, so expected int accepts actual Integer, but expected
     * Integer does not accept actual int.
     */
    private fun accepts(expected: Class<*>, actual: Class<*>): Boolean =
        expected == actual ||
            expected.box() == actual ||
            expected.box().isAssignableFrom(actual) ||
            expected.isAssignableFrom(actual)

    private fun Class<*>.box(): Class<*> = when (this) {
        Boolean::class.javaPrimitiveType -> Boolean::class.javaObjectType
        Byte::class.javaPrimitiveType -> Byte::class.javaObjectType
        Char::class.javaPrimitiveType -> Char::class.javaObjectType
        Short::class.javaPrimitiveType -> Short::class.javaObjectType
        Int::class.javaPrimitiveType -> Int::class.javaObjectType
        Long::class.javaPrimitiveType -> Long::class.javaObjectType
        Float::class.javaPrimitiveType -> Float::class.javaObjectType
        Double::class.javaPrimitiveType -> Double::class.javaObjectType
        else -> this
    }

    /**
     * Returns the first DexKit-reported name that loads, or null when DexKit reports none or none
     * of them load.
     */
    private fun dexKitClass(cl: ClassLoader, logical: String, hint: String): Class<*>? {
        val found = DexKitBackend.findClassNames(hint)
        if (found.isEmpty()) return null
        // Prefer class names whose simple name is exactly the hint (not an
        // inner class of it), then the shortest fully qualified name.
        val ordered = found.sortedWith(
            compareBy(
                { !it.endsWith(".$hint") },
                { it.length },
            ),
        )
        // Load failures are logged by load, and the loop continues to the next ordered name.
        for (name in ordered) {
            load(cl, name)?.let { cls ->
                Log.i(TAG, "resolver $logical=$name (dexkit, ${found.size} candidate(s))")
                return cls
            }
        }
        Log.w(
            TAG,
            "resolver $logical: dexkit found ${found.size} candidates but none loaded",
        )
        return null
    }

    /**
     * Finds instance methods whose name contains [hint], optionally filtered
     * by parameter count, walking the superclass chain up to but excluding
     * Object.
     */
    fun findByNameHint(target: Class<*>?, hint: String, paramCount: Int? = null): List<Method> {
        if (target == null) return emptyList()
        val out = ArrayList<Method>()
        var cls: Class<*>? = target
        while (cls != null && cls != Any::class.java) {
            val declared = try { cls.declaredMethods } catch (e: Throwable) {
                Log.d(TAG, "resolver ${cls.name}.declaredMethods unreadable (${e.javaClass.simpleName})")
                emptyArray()
            }
            for (m in declared) {
                if (Modifier.isStatic(m.modifiers) || Modifier.isAbstract(m.modifiers)) continue
                // Unlike findMethod's hint match, this contains check is case-sensitive, and the
                // returned methods are not made accessible.
                if (!m.name.contains(hint)) continue
                if (paramCount != null && m.parameterTypes.size != paramCount) continue
                out.add(m)
            }
            cls = cls.superclass
        }
        // De-dup by name and parameter types so overrides along the
        // superclass chain appear once.
        return out
            .distinctBy { "${it.name}${it.parameterTypes.joinToString(",")}" }
    }

    /**
     * Finds the one instance field whose declared type equals type, optionally with hint in its
     * name; zero or several matches give null.
     */
    fun findUniqueFieldOfType(
        target: Class<*>?,
        type: Class<*>,
        hint: String? = null,
    ): Field? {
        if (target == null) return null
        val matches = ArrayList<Field>()
        var cls: Class<*>? = target
        while (cls != null && cls != Any::class.java) {
            val declared = try {
                cls.declaredFields
            } catch (e: Throwable) {
                Log.d(
                    TAG,
                    "resolver ${cls.name}.declaredFields unreadable " +
                        "(${e.javaClass.simpleName})",
                )
                emptyArray()
            }
            for (field in declared) {
                // The type must be equal: a field declared as a subtype or supertype of type is
                // skipped.
                if (Modifier.isStatic(field.modifiers) || field.type != type) continue
                if (hint != null && !field.name.contains(hint)) continue
                matches.add(field)
            }
            cls = cls.superclass
        }
        val unique = matches
            .distinctBy { "${it.declaringClass.name}#${it.name}" }
        return when (unique.size) {
            0 -> null
            1 -> unique.first().apply { isAccessible = true }
            else -> {
                Log.w(
                    TAG,
                    "resolver field-of-type ${type.simpleName} ambiguous: " +
                        unique.joinToString(",") { it.name },
                )
                null
            }
        }
    }
}
