/*
 * Finds a static field by reflection and reads it only when first needed. inspect picks the field
 * and starts in DEFERRED, or in MISSING if no field is found. resolve reads the field once under a
 * lock and moves the state to PRESENT, MISSING or UNAVAILABLE. Later calls return the cached value
 * or null without locking.
 */
package io.github.gartano.autoexpand.hook.notif.systemui

import android.util.Log
import io.github.gartano.autoexpand.hook.notif.NotifLog
import java.lang.reflect.Field
import java.lang.reflect.Modifier

/** Lazily resolved static rootEntry field of a class. */
class DeferredRootEntry private constructor(
    private val field: Field?,
    initial: RootEntryState,
) {
    /**
     * Volatile, so the unlocked checks at the top of resolve see the state written inside read.
     */
    @Volatile
    var state: RootEntryState = initial
        private set

    /**
     * Written in read before state becomes PRESENT. The later volatile write of state makes it
     * visible to threads that then see PRESENT.
     */
    private var value: Any? = null

    /** Reads the field on the first call; later calls return the cached value. */
    fun resolve(): Any? {
        if (state == RootEntryState.PRESENT) return value
        if (state != RootEntryState.DEFERRED) return null
        synchronized(this) {
            // State is checked again under the lock, because another thread may have finished read
            // between the unlocked check and this point.
            return when (state) {
                RootEntryState.DEFERRED -> read()
                RootEntryState.PRESENT -> value
                else -> null
            }
        }
    }

    private fun read(): Any? {
        val f = field
        if (f == null) {
            state = RootEntryState.MISSING
            return null
        }
        return try {
            // Needed for non-public fields. get(null) works because only static fields are chosen.
            f.isAccessible = true
            val v = f.get(null)
            value = v
            state = RootEntryState.PRESENT
            NotifLog.i("caps rootEntry resolved")
            v
        } catch (t: Throwable) {
            // Any throwable, including an access error, sets UNAVAILABLE, so the read is never
            // tried again.
            state = RootEntryState.UNAVAILABLE
            NotifLog.i("caps rootEntry unavailable: ${t.javaClass.name}")
            null
        }
    }

    companion object {

        fun inspect(cls: Class<*>?): DeferredRootEntry {
            if (cls == null) {
                return DeferredRootEntry(null, RootEntryState.MISSING)
            }
            val fields = try {
                cls.declaredFields
            } catch (t: Throwable) {
                if (NotifLog.enabled) {
                    Log.d(
                        NotifLog.TAG,
                        "caps rootEntry field inspect failed: ${t.javaClass.simpleName}",
                    )
                }
                return DeferredRootEntry(null, RootEntryState.MISSING)
            }
            // Prefer a static field named ROOT_ENTRY, else any static field
            // whose type is the class itself or a subclass.
            val field = fields.firstOrNull {
                Modifier.isStatic(it.modifiers) && it.name == "ROOT_ENTRY"
            } ?: fields.firstOrNull {
                Modifier.isStatic(it.modifiers) && cls.isAssignableFrom(it.type)
            }
            if (field == null) {
                return DeferredRootEntry(null, RootEntryState.MISSING)
            }
            // The field is read later, on the first resolve().
            return DeferredRootEntry(field, RootEntryState.DEFERRED)
        }
    }
}
