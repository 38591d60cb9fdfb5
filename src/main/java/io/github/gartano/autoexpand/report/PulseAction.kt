/*
 * Seven values, each naming how a pulse ended; none carries data.
 */
package io.github.gartano.autoexpand.report

/** Outcome of one auto-report pulse, for the diagnostic log. */
enum class PulseAction {
    SKIPPED_CONSENT,

    WAITING_LIVE,

    NOTHING,

    ZIP_SENT,

    CAPPED,

    NOT_CONFIGURED,

    FAILED
}
