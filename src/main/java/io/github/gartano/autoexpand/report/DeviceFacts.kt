/*
 * Device and app identity for a report: hardware, Android release and SDK, display, app version
 * and code, and SystemUI version.
 */
package io.github.gartano.autoexpand.report

data class DeviceFacts(
    val manufacturer: String,
    val model: String,
    val androidRelease: String,
    val sdk: Int,
    val display: String,
    val appVersion: String,
    val appCode: Int,
    val systemUiVersion: String,
)
