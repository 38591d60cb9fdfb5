/*
 * Wraps Xposed hook installation and hook bodies so any Throwable is caught, counted and logged
 * rather than propagated. Each installer calls the Xposed API and, on success, adds the number of
 * hooks bound to a counter under a caller-chosen name. On failure it records an entry and logs it,
 * both keyed by name, phase and exception class. The shared state lives in concurrent maps
 * reachable from any thread; the snapshot methods copy it out for reporting, and resetForTest
 * clears it. Helpers used by the inline install and run must be public or @PublishedApi internal,
 * because public inline bodies are expanded at call sites.
 */
package io.github.gartano.autoexpand.hook

import android.os.SystemClock
import android.util.Log

import de.robv.android.xposed.XC_MethodHook
import de.robv.android.xposed.XposedBridge
import de.robv.android.xposed.XposedHelpers

import io.github.gartano.autoexpand.hook.notif.NotifLog

import java.lang.reflect.Member
import java.util.concurrent.ConcurrentHashMap
import java.util.concurrent.atomic.AtomicInteger

/**
 * Uniform containment for every hook-install and hook-body call site.
 *
 * Each hook body / install runs inside its own try/catch, and diagnostic logs are de-duplicated
 * so a repeating failure is logged only once. Throwables are contained, never rethrown.
 */
object SafeHooks {

    // seen de-duplicates log keys; bound counts explicit binds per hook name; failures keeps
    // one entry per (name, phase, exception class).
    @PublishedApi
    internal val seen = ConcurrentHashMap<String, Boolean>()
    private val bound = ConcurrentHashMap<String, AtomicInteger>()
    private val failures = ConcurrentHashMap<String, HookFailureInfo>()

    fun boundSnapshot(): Map<String, Int> =
        bound.entries.associate { (name, counter) -> name to counter.get() }

    fun failureSnapshot(): List<HookFailureInfo> = failures.values.toList()

    fun statSnapshot(): List<HookFailureInfo> {
        // This local shadows the field; bound rows use phase "bound", an empty class name and zero
        // first and last timestamps.
        val bound = boundSnapshot().map { (name, count) ->
            HookFailureInfo(name, "bound", "", count, 0L, 0L)
        }
        // Bound rows come first, then one row per distinct failure key.
        return bound + failureSnapshot()
    }

    // Hook installers that record and log failures instead of throwing.
    fun findAndHookMethod(name: String, clazz: Class<*>, methodName: String, vararg args: Any?): XC_MethodHook.Unhook? =
        try {
            // One hook is counted per successful call; a thrown lookup error skips noteBound and
            // goes to the catch.
            XposedHelpers.findAndHookMethod(clazz, methodName, *args).also { noteBound(name, 1) }
        } catch (t: Throwable) {
            recordFailure(name, "install", t)
            logOnce("$name|install|${t.javaClass.name}", "hook $name install failed: $t", t)
            null
        }

    fun hookAllMethods(name: String, clazz: Class<*>, methodName: String, cb: XC_MethodHook): Int =
        try {
            // The count is the number of hooks bound, for example 3 when three overloads match. A
            // match count of zero throws nothing, so noteBound ignores it and no failure is
            // recorded.
            XposedBridge.hookAllMethods(clazz, methodName, cb).size.also { noteBound(name, it) }
        } catch (t: Throwable) {
            recordFailure(name, "install", t)
            logOnce("$name|install|${t.javaClass.name}", "hook $name install failed: $t", t)
            0
        }

    fun hookMethod(name: String, method: Member, cb: XC_MethodHook): XC_MethodHook.Unhook? =
        try {
            XposedBridge.hookMethod(method, cb).also { noteBound(name, 1) }
        } catch (t: Throwable) {
            recordFailure(name, "install", t)
            logOnce("$name|install|${t.javaClass.name}", "hook $name install failed: $t", t)
            null
        }

    fun findAndHookMethod(name: String, className: String, cl: ClassLoader, methodName: String, vararg args: Any?): XC_MethodHook.Unhook? =
        try {
            XposedHelpers.findAndHookMethod(className, cl, methodName, *args).also { noteBound(name, 1) }
        } catch (t: Throwable) {
            recordFailure(name, "install", t)
            logOnce("$name|install|${t.javaClass.name}", "hook $name install failed: $t", t)
            null
        }

    /**
     * Run an install block, containing anything it throws. Returns true if installed cleanly.
     */
    inline fun install(name: String, block: () -> Unit): Boolean =
        try { block(); true } catch (t: Throwable) {
            recordFailure(name, "install", t)
            logOnce("$name|install|${t.javaClass.name}", "hook $name install failed: $t", t)
            false
        }

    /**
     * Run a runtime body (the before/after of a hook), containing anything it throws so it can never
     * unwind into other code. Optionally skip entirely when [enabled] is false. De-dup keyed
     * (name, phase, exception class).
     */
    inline fun run(name: String, phase: String, enabled: () -> Boolean = { true }, block: () -> Unit) {
        // The gate is evaluated on every call, so a hook can switch between skipping and running
        // at runtime.
        if (!enabled()) {
            // Body skipped while gated off; noted once per hook and phase.
            skipOnce(name, phase)
            return
        }
        try {
            block()
        } catch (t: Throwable) {
            recordFailure(name, phase, t)
            logOnce("$name|$phase|${t.javaClass.name}", "hook $name $phase failed: $t", t)
        }
    }

    /** Log a gated-off hook's first skip as a heartbeat (once per hook+phase). No-op when logging off. */
    @PublishedApi
    internal fun skipOnce(name: String, phase: String) {
        // putIfAbsent runs first, so the key is marked even while logging is off. A skip that
        // first happens with logging disabled is therefore never logged later.
        if (seen.putIfAbsent("skip|$name|$phase", true) == null && NotifLog.enabled) {
            Log.d(NotifLog.TAG, "hook $name $phase skipped (engine not ready)")
        }
    }

    /**
     * Log a diagnostic line at most once per [key], suppressing repeats. Goes to [testSink] when set,
     * otherwise to NotifLog.
     */
    @PublishedApi
    internal fun logOnce(key: String, message: String, t: Throwable) {
        // The key includes the exception class, so "Foo|install|X" and "Foo|install|Y" each log
        // once. Skip keys share this map but are kept apart by their "skip|" prefix.
        if (seen.putIfAbsent(key, true) != null) return
        // invoke returns Unit when a sink is set, so NotifLog is reached only when testSink is
        // null.
        testSink?.invoke(message, t) ?: NotifLog.e(message, t)
    }

    /** Count a failure per (name, phase, exception class), keeping first and last timestamps. */
    @PublishedApi
    internal fun recordFailure(name: String, phase: String, t: Throwable) {
        // elapsedRealtime is milliseconds since boot and is unaffected by wall-clock changes.
        val ts = SystemClock.elapsedRealtime()
        val key = "$name|$phase|${t.javaClass.name}"
        // compute is atomic per key, so concurrent failures do not lose counts. For example, a
        // second failure yields count 2, keeps the first timestamp and replaces the last one.
        failures.compute(key) { _, existing: HookFailureInfo? ->
            if (existing == null) {
                HookFailureInfo(name, phase, t.javaClass.name, 1, ts, ts)
            } else {
                existing.copy(count = existing.count + 1, lastAt = ts)
            }
        }
    }

    /** Record an explicit bind count for a hook name. */
    fun noteBound(name: String, count: Int) {
        // A zero or negative count leaves no entry, so names that bound nothing are absent from
        // snapshots.
        if (count <= 0) return
        // Counts accumulate across repeated binds under one name; binds of 2 and then 3 give 5.
        bound.getOrPut(name) { AtomicInteger() }.addAndGet(count)
    }

    /** Test-only: where logOnce sends lines instead of NotifLog. null = NotifLog. */
    @PublishedApi
    internal var testSink: ((String, Throwable) -> Unit)? = null

    /**
     * testSink is cleared too, so later logOnce calls go back to NotifLog.
     */
    internal fun resetForTest() { seen.clear(); bound.clear(); failures.clear(); testSink = null }
}
