package io.github.gartano.autoexpand.hook.notif.core

/** Which surface a [CoreWrite] targets. */
enum class CoreSurface { HUD, SHADE, LS, GROUP, STATE }
