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
 * Shared [Function1] that forwards to one of several lambda bodies, chosen by [kind],
 * with [captured] as the captured value.
 */
class DispatchFunction(val captured: Any?, val kind: Int) : kotlin.jvm.functions.Function1<Any?, Any?> {
    @Suppress("UNCHECKED_CAST")
    override fun invoke(value: Any?): Any? = when (kind) {
        0 -> `SettingsScreensKt$GuideCard$2`.applyGraphicsLayer(captured as State<Float>, value as GraphicsLayerScope)
        1 -> `SettingsScreensKt$SettingsScreen$9$1$2$2$1$15`.onVibrationStrengthChanged(captured as MutableIntState, value as Float)
        2 -> `SettingsScreensKt$SettingsScreen$9$1$2$2$1$16`.setShakeSensitivity(captured as MutableFloatState, value as Float)
        3 -> DebugLogHelper.appendDebugLog(captured as Ref.IntRef, value as String)
        4 -> KeyboardHook.processClipboardText(captured as KeyboardHook, value as String)
        5 -> KeyboardHook.deleteClipboardItem(captured as ClipboardDatabase, value as Long)
        else -> MainHook.handleMainHookCallback(captured as MainHook, value)
    }
}
