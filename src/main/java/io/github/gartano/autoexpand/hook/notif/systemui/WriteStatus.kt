/*
 * Lists the three outcomes a write can report.
 */
package io.github.gartano.autoexpand.hook.notif.systemui

internal enum class WriteStatus { APPLIED, SKIPPED, FAILED }
