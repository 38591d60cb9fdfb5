/*
 * Probes once whether the module is active and writes that result, and whether the
 * inactive-after-boot hint applies, into two caller-owned states.
 */
package io.github.gartano.autoexpand

import android.content.Context

import androidx.compose.runtime.MutableState

import io.github.gartano.autoexpand.report.ModuleLivenessHint
import io.github.gartano.autoexpand.report.ModuleProbe

// Probe whether the module is active and whether the inactive-after-boot hint applies.
suspend fun observeModuleState(
    context: Context,
    isActive: MutableState<Boolean>,
    inactiveAfterBoot: MutableState<Boolean>,
) {
    val active = ModuleProbe.probeModuleActive(context)
    isActive.value = active
    // The hint flag is set only when the module is inactive, and shouldShow is skipped by
    // short-circuiting when it is active.
    inactiveAfterBoot.value = !active && ModuleLivenessHint.shouldShow(context)
}
