package io.github.gartano.autoexpand.report

/** Outcome of a relay ship attempt. */
enum class RelayOutcome { SENT, NOT_CONFIGURED, FAILED }
