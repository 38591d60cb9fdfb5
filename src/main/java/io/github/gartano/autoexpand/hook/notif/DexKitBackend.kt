/*
 * HookTargetResolver's last resort, on the DexKit library: when no candidate class name loads,
 * findClassNames searches the hooked APK's dex files for class names containing the hint. prepare
 * keeps the APK path; the bridge is opened on the first search. Where DexKit's native library
 * can't load (off a device) or no APK path was given, every search answers empty, once logged, and
 * the resolver keeps its plain result.
 */
package io.github.gartano.autoexpand.hook.notif

import android.content.Context
import org.luckypray.dexkit.DexKitBridge
import org.luckypray.dexkit.query.FindClass
import org.luckypray.dexkit.query.enums.StringMatchType
import org.luckypray.dexkit.query.matchers.ClassMatcher

internal object DexKitBackend {
    @Volatile private var sourceDir: String? = null
    private var bridge: DexKitBridge? = null
    private var unavailable = false

    fun prepare(sourceDir: String?, context: Context?) {
        this.sourceDir = sourceDir
    }

    @Synchronized
    fun findClassNames(hint: String): List<String> {
        val b = bridge ?: open() ?: return emptyList()
        return try {
            b.findClass(FindClass.create().matcher(ClassMatcher.create().className(hint, StringMatchType.Contains)))
                .map { it.name }
        } catch (t: Throwable) {
            NotifLog.e("dexkit search $hint failed", t)
            emptyList()
        }
    }

    private fun open(): DexKitBridge? {
        if (unavailable) return null
        val apk = sourceDir ?: return null
        return try {
            System.loadLibrary("dexkit")
            DexKitBridge.create(apk).also { bridge = it }
        } catch (t: Throwable) {
            unavailable = true
            NotifLog.i("dexkit unavailable: ${t.javaClass.simpleName}")
            null
        }
    }
}
