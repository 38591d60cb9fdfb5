/*
 * Who a report speaks for: app version, device model and ROM build, folded into one stable key.
 * A new app version or a new ROM build gives a new key, so it gets its own first pulse.
 */
package io.github.gartano.autoexpand.report

import io.github.gartano.autoexpand.hook.notif.diag.DiagKey

data class ReportIdentity(
    val key: String,
    val appVersion: String,
    val model: String,
) {
    companion object {
        fun of(device: DeviceFacts): ReportIdentity = ReportIdentity(
            key = DiagKey.hashOf("${device.appVersion}|${device.appCode}|${device.manufacturer}|${device.model}|${device.display}"),
            appVersion = device.appVersion,
            model = device.model,
        )
    }
}
