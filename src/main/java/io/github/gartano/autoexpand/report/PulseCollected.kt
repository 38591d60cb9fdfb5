package io.github.gartano.autoexpand.report

/** Report and feature facts gathered for one pulse. */
data class PulseCollected(val report: CollectedReport, val features: FeatureFacts)
