package io.github.gartano.autoexpand.report

/** A ready-signal identity: the process id and its start time. */
data class HookSignal(val pid: Int, val startedAtMs: Long)
