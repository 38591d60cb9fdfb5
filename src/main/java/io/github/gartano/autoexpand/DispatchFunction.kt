/*
 * Adapts several one-argument callbacks to a single Function1: each instance keeps one captured
 * value and an integer code. On invoke, it casts the captured value, and usually the argument, to
 * the types the chosen static method expects.
 */
package io.github.gartano.autoexpand

import androidx.compose.runtime.MutableFloatState
import androidx.compose.runtime.MutableIntState
import androidx.compose.runtime.State
import androidx.compose.ui.graphics.GraphicsLayerScope
import kotlin.jvm.internal.Ref

/**
 * Shared [Function1] that forwards to one of several lambda bodies, chosen by [lambda2],
 * with [lambda1] as the captured value.
 */
class DispatchFunction(val lambda1: Any?, val lambda2: Int) : kotlin.jvm.functions.Function1<Any?, Any?> {
    @Suppress("UNCHECKED_CAST")
    override fun invoke(p1: Any?): Any? = when (lambda2) {
        0 -> `SettingsScreensKt$GuideCard$2`.applyGraphicsLayer(lambda1 as State<Float>, p1 as GraphicsLayerScope)
        1 -> `SettingsScreensKt$SettingsScreen$9$1$2$2$1$15`.onVibrationStrengthChanged(lambda1 as MutableIntState, p1 as Float)
        2 -> `SettingsScreensKt$SettingsScreen$9$1$2$2$1$16`.setShakeSensitivity(lambda1 as MutableFloatState, p1 as Float)
        3 -> DebugLogHelper.appendDebugLog(lambda1 as Ref.IntRef, p1 as String)
        4 -> KeyboardHook.processClipboardText(lambda1 as KeyboardHook, p1 as String)
        5 -> KeyboardHook.deleteClipboardItem(lambda1 as ClipboardDatabase, p1 as Long)
        else -> MainHook.handleMainHookCallback(lambda1 as MainHook, p1)
    }
}
