package io.github.gartano.autoexpand.hook.notif.diag

/** Build / version identity of the app, the device and the running process. */
data class BuildFields(
    val appVersion: String,
    val appCode: Int,
    val androidRelease: String,
    val sdk: Int,
    val display: String,
    val systemUiVersion: String,
    val pid: Int,
    val startedAtMs: Long,
)
