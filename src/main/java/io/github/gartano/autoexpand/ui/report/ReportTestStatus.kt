/*
 * Lists the five states a single report check can be in.
 */
package io.github.gartano.autoexpand.ui.report

enum class ReportTestStatus {
    Pending,
    Running,
    Passed,
    Failed,
    Skipped,
}
