/*
 * The gate every notification hook checks first: NotifHooks closes it while installing and opens
 * it once the engine and all hooks are wired.
 */
package io.github.gartano.autoexpand.hook.notif

object EngineGate {
    @Volatile
    var ready: Boolean = false
}
