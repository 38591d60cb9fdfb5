/*
 * Defines the broadcast action and permission names, extra keys, both dump schema tags and the
 * dump text cap that senders and readers of diagnostics must agree on.
 */
package io.github.gartano.autoexpand.hook.notif.diag

// Shared constants of the diagnostics feature.

/** Broadcast action that requests a diagnostics dump. */
const val DIAG_ACTION = "io.github.gartano.autoexpand.action.DIAG_DUMP"

/** Permission guarding the diagnostics broadcasts. */
const val DIAG_PERMISSION = "io.github.gartano.autoexpand.permission.DIAG"

/** Current dump schema. */
const val DIAG_SCHEMA = "ae-diag/2"

/** Broadcast action announcing that the hook is ready. */
const val HOOK_READY_ACTION = "io.github.gartano.autoexpand.action.HOOK_READY"
/** HOOK_READY payload extras. */
const val HOOK_EXTRA_PID = "pid"
/**
 * Key for the hook's start time extra, sent alongside the pid extra.
 */
const val HOOK_EXTRA_STARTED_AT = "startedAt"

/** Previous dump schema. */
const val DIAG_SCHEMA_V1 = "ae-diag/1"

/** Character cap for dump text. */
const val DIAG_MAX_CHARS = 200_000
