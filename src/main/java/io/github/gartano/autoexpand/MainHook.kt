/*
 * The module's Xposed entry (named in assets/xposed_init): the framework calls handleLoadPackage
 * for each package in the module's scope. SystemUI gets the notification hooks (NotifHooks,
 * MaxLinesClamp, HudSwipeToggle, reading the prefs through PrefsBridge) at once, and the colour
 * fix, keep screen on and the tap zones (hook/ZonesHook) once its Application is created; every
 * other package in scope is a keyboard, whose InputMethodService gets KeyboardHook's toolbar when
 * the keyboard page's master switch is on.
 *
 * The hooks read the module's prefs as the app writes them (MainActivity.PREFS, written to disk
 * and left world-readable by MainActivity.writePrefsFile / makePrefsWorldReadable), opened through
 * the host's Application once it is attached, since no Context exists before that.
 *
 * The steps are static members because the top-level glue calls them that way:
 * PackageHookStep (kinds 0 to 2 the keyboard's steps, 3 SystemUI's) and
 * ApplicationHookStep (SystemUI's Application steps on SystemUiApplicationHook).
 */
package io.github.gartano.autoexpand

import android.app.Application
import android.content.Context
import android.content.SharedPreferences
import android.os.Handler
import android.os.Looper
import de.robv.android.xposed.IXposedHookLoadPackage
import de.robv.android.xposed.XC_MethodHook
import de.robv.android.xposed.XposedHelpers
import de.robv.android.xposed.callbacks.XC_LoadPackage
import io.github.gartano.autoexpand.hook.HudSwipeToggle
import io.github.gartano.autoexpand.hook.KeepScreenOnController
import io.github.gartano.autoexpand.hook.MaxLinesClamp
import io.github.gartano.autoexpand.hook.PrefsBridge
import io.github.gartano.autoexpand.hook.SystemColorHook
import io.github.gartano.autoexpand.hook.ZonesHook
import io.github.gartano.autoexpand.hook.notif.NotifHooks

class MainHook : IXposedHookLoadPackage {
    /** The module's prefs, set once the host's Application is attached. */
    var prefs: SharedPreferences? = null
    /** The same prefs as SystemUI's notification hooks read them. */
    val bridge = PrefsBridge()
    var notif: NotifHooks? = null

    override fun handleLoadPackage(lpparam: XC_LoadPackage.LoadPackageParam) {
        when (lpparam.packageName) {
            MODULE -> return
            SYSTEM_UI -> PackageHookStep(this, lpparam, 3).invoke()
            else -> PackageHookStep(this, lpparam, 0).invoke()
        }
    }

    companion object {
        const val MODULE = "io.github.gartano.autoexpand"
        const val SYSTEM_UI = "com.android.systemui"

        /** A keyboard's package: once its Application is attached, the prefs are read and the keyboard is set up. */
        @JvmStatic fun runPackageHook(hook: MainHook, param: XC_LoadPackage.LoadPackageParam): Any =
            XposedHelpers.findAndHookMethod(Application::class.java, "attach", Context::class.java, object : XC_MethodHook() {
                override fun afterHookedMethod(p: MethodHookParam) {
                    handleMainHookCallback(hook, p.thisObject)
                    PackageHookStep(hook, param, 1).invoke()
                }
            })

        /** Hands the keyboard on when the keyboard page's master switch is on; returns whether it did. */
        @JvmStatic fun runPackageInit(hook: MainHook, param: XC_LoadPackage.LoadPackageParam): Any {
            if (hook.prefs?.getBoolean("keyboard_enhancer_enabled", false) != true) return false
            PackageHookStep(hook, param, 2).invoke()
            return true
        }

        /** The keyboard's InputMethodService gets the toolbar (KeyboardHook). */
        @JvmStatic fun runPackageSetup(hook: MainHook, param: XC_LoadPackage.LoadPackageParam): Any =
            KeyboardHook.createDefault().hookInputService(hook.prefs!!)

        /** Called with the host's Application once it is attached: the module's prefs are read through it. */
        @JvmStatic fun handleMainHookCallback(hook: MainHook, app: Any?): Any? {
            hook.prefs = SystemUiApplicationHook.withApplication(app as Application)
            return hook.prefs
        }
    }
}

/**
 * SystemUI's hook on its Application: after attach the prefs are read, after onCreate the hooks
 * that need the running SystemUI are installed once its main thread is ready.
 */
class SystemUiApplicationHook(val hook: MainHook) : XC_MethodHook() {
    override fun afterHookedMethod(param: MethodHookParam) {
        val app = param.thisObject as Application
        ApplicationHookStep(hook, app, if (param.method.name == "attach") 1 else 2).invoke()
    }

    companion object {
        /**
         * The notification hooks go in at once (their engine waits for the prefs); then SystemUI's
         * Application.attach and onCreate are hooked.
         */
        @JvmStatic fun runSystemUiHook(hook: MainHook, param: XC_LoadPackage.LoadPackageParam): Any {
            val notif = NotifHooks(hook.bridge)
            hook.notif = notif
            notif.install(param)
            MaxLinesClamp(hook.bridge).install(param)
            HudSwipeToggle(hook.bridge) { row -> notif.onSwipe(row) }.install(param)
            val callback = SystemUiApplicationHook(hook)
            return listOf(
                XposedHelpers.findAndHookMethod(Application::class.java, "attach", Context::class.java, callback),
                XposedHelpers.findAndHookMethod(Application::class.java, "onCreate", callback),
            )
        }

        /** The prefs are read through SystemUI's Application and handed to the notification hooks. */
        @JvmStatic fun onApplicationAttached(hook: MainHook, application: Application): Any? {
            MainHook.handleMainHookCallback(hook, application)
            hook.bridge.prefs = hook.prefs
            hook.bridge.appContext = application
            hook.bridge.listen(application)
            hook.notif?.onPrefsReady()
            return hook.prefs
        }

        /** SystemUI is created: the rest runs on its main thread once it is ready. */
        @JvmStatic fun onApplicationCreated(hook: MainHook, application: Application): Any =
            Handler(Looper.getMainLooper()).post { ApplicationHookStep(hook, application, 0).invoke() }

        /**
         * SystemUI's main thread is running: the system colour fix and keep screen on start (each acts
         * when its setting is on) and the tap zones are laid over the screen edges.
         */
        @JvmStatic fun onApplicationReady(hook: MainHook, application: Application): Any {
            SystemColorHook(application, hook.prefs!!).install()
            KeepScreenOnController(application, hook.prefs!!).install()
            return ZonesHook(application, hook.prefs!!).install()
        }

        /** The module's prefs file, opened through the host's Application (the module's data folder). */
        @JvmStatic fun withApplication(application: Application): SharedPreferences =
            application.createPackageContext(MainHook.MODULE, Context.CONTEXT_IGNORE_SECURITY)
                .getSharedPreferences(MainActivity.PREFS, Context.MODE_PRIVATE)
    }
}
