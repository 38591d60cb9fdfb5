/*
 * Draws the problem-report screen entirely from one ReportUiState snapshot and sends every user
 * action back through callbacks, so what it shows changes only when the caller passes a new state.
 * The page is a single scrolling column with, in order, an intro, the consent switch with a line
 * about the last report, the self-test checks, progress and a summary sentence, the run and send
 * buttons, a send error, and a ticket panel. The private helpers below turn test ids, statuses,
 * the last-report timestamp and the test counts into localized text. Nothing here keeps its own
 * state except the scroll position.
 */
package io.github.gartano.autoexpand.ui.report

import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.testTag
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp
import io.github.gartano.autoexpand.R
import io.github.gartano.autoexpand.SectionLabel
import io.github.gartano.autoexpand.report.ReportLedger
import io.github.gartano.autoexpand.ui.components.AppButton
import io.github.gartano.autoexpand.ui.components.AppButtonVariant
import io.github.gartano.autoexpand.ui.components.AppPanel
import io.github.gartano.autoexpand.ui.components.AppProgress
import io.github.gartano.autoexpand.ui.components.AppRow
import io.github.gartano.autoexpand.ui.components.AppScreen
import io.github.gartano.autoexpand.ui.components.AppSwitch
import io.github.gartano.autoexpand.ui.components.AppText
import io.github.gartano.autoexpand.ui.components.Hairline
import io.github.gartano.autoexpand.ui.theme.AppTheme
import kotlin.math.roundToInt

/**
 * Stateless entry point: all shown values come from state, and the screen changes nothing itself.
 * Each button or switch only calls its matching callback.
 */
@Composable
fun ReportScreen(
    state: ReportUiState,
    onConsentChange: (Boolean) -> Unit,
    onRunSelfTest: () -> Unit,
    onSend: () -> Unit,
    onCopyTicket: () -> Unit,
    onBack: () -> Unit,
    modifier: Modifier = Modifier,
) {
    val colors = AppTheme.colors

    AppScreen(
        title = stringResource(R.string.report_title),
        modifier = modifier.testTag("report_screen"),
        onBack = onBack,
    ) {
        // Scrolls vertically because the check list and the optional ticket panel can be taller
        // than the screen.
        Column(
            modifier = Modifier
                .fillMaxSize()
                .verticalScroll(rememberScrollState())
                .padding(horizontal = 20.dp, vertical = 12.dp),
        ) {
            AppText(
                text = stringResource(R.string.report_intro),
                style = AppTheme.type.body,
                color = colors.muted,
            )
            Spacer(Modifier.height(26.dp))

            SectionLabel(
                text = stringResource(R.string.report_section_permission),
                icon = "report-problem.json",
            )
            // The switch position is read from state.consent, and each toggle is reported through
            // onConsentChange with the new value.
            AppPanel {
                AppRow(
                    title = stringResource(R.string.report_consent_title),
                    description = stringResource(R.string.report_consent_desc),
                    end = {
                        AppSwitch(checked = state.consent, onCheckedChange = onConsentChange)
                    },
                )
            }
            Spacer(Modifier.height(16.dp))
            AppText(
                text = lastReportLine(state.lastReportAt),
                style = AppTheme.type.bodySmall,
                color = colors.muted,
            )

            Spacer(Modifier.height(26.dp))
            SectionLabel(text = stringResource(R.string.report_section_checks))
            AppPanel {
                // Rows are separated by a hairline; the first row has none above it.
                state.tests.forEachIndexed { index, test ->
                    if (index > 0) {
                        Hairline()
                    }
                    CheckRow(test)
                }
            }

            Spacer(Modifier.height(22.dp))
            AppProgress(progress = state.progress)
            Spacer(Modifier.height(8.dp))
            // Only the percentage text is clamped to 0..1 before scaling; AppProgress gets
            // state.progress as it is. Example: 0.456 gives 45.6, which rounds to 46, and 1.3
            // clamps to 1 and shows 100.
            AppText(
                text = stringResource(
                    R.string.report_progress,
                    (state.progress.coerceIn(0f, 1f) * 100).roundToInt(),
                ),
                style = AppTheme.type.label,
                color = colors.muted,
            )
            Spacer(Modifier.height(16.dp))
            AppText(
                text = friendlySummary(state),
                style = AppTheme.type.body,
                color = colors.ink,
            )
            Spacer(Modifier.height(26.dp))

            // Disabled while a self-test or a send is in progress. Together with the send button's
            // rule, neither action can start while the other is running.
            AppButton(
                text = stringResource(
                    if (state.selfTestRunning) R.string.report_running else R.string.report_run
                ),
                onClick = onRunSelfTest,
                enabled = !state.selfTestRunning && !state.sending,
                modifier = Modifier
                    .fillMaxWidth()
                    .testTag("report_run"),
                variant = AppButtonVariant.Outline,
            )
            Spacer(Modifier.height(10.dp))
            // Needs the caller's sendEnabled flag and also that no send and no self-test is
            // running. The label switches to the sending text while state.sending is true.
            AppButton(
                text = stringResource(
                    if (state.sending) R.string.report_sending else R.string.report_send
                ),
                onClick = onSend,
                enabled = state.sendEnabled && !state.sending && !state.selfTestRunning,
                modifier = Modifier
                    .fillMaxWidth()
                    .testTag("report_send"),
            )

            // Any non-null sendError shows the same fixed message; the error value itself is never
            // displayed.
            if (state.sendError != null) {
                Spacer(Modifier.height(14.dp))
                AppText(
                    text = stringResource(R.string.report_send_failed),
                    style = AppTheme.type.label,
                    color = colors.statusError,
                    modifier = Modifier.testTag("report_send_error"),
                )
            }

            // Copied into a local val so the null check below smart-casts it to a non-null String
            // for the text.
            val ticketId = state.ticketId
            if (ticketId != null) {
                Spacer(Modifier.height(26.dp))
                AppPanel {
                    Column(modifier = Modifier.padding(vertical = 14.dp)) {
                        AppText(
                            text = stringResource(R.string.report_ticket_label),
                            style = AppTheme.type.label,
                            color = colors.muted,
                        )
                        Spacer(Modifier.height(6.dp))
                        AppText(
                            text = ticketId,
                            style = AppTheme.type.numeric,
                            color = colors.ink,
                        )
                    }
                }
                Spacer(Modifier.height(12.dp))
                // Shown only while a ticket id exists; copying is left to the onCopyTicket
                // callback.
                AppButton(
                    text = stringResource(R.string.report_copy_ticket),
                    onClick = onCopyTicket,
                    modifier = Modifier.fillMaxWidth(),
                    variant = AppButtonVariant.Outline,
                )
            }

            Spacer(Modifier.height(32.dp))
        }
    }
}

/**
 * One row per test: the title on the left and the status word on the right, in a status colour.
 * Pending and Skipped share the faint colour, so only their text tells them apart.
 */
@Composable
private fun CheckRow(test: ReportTest) {
    val colors = AppTheme.colors
    // This `when` has no else branch. Adding a ReportTestStatus value forces a new branch here and
    // in label.
    val statusColor = when (test.status) {
        ReportTestStatus.Passed -> colors.statusWorking
        ReportTestStatus.Failed -> colors.statusError
        ReportTestStatus.Running -> colors.statusAttention
        ReportTestStatus.Pending, ReportTestStatus.Skipped -> colors.faint
    }
    AppRow(
        title = reportTestTitle(test),
        end = {
            AppText(
                text = label(test.status),
                style = AppTheme.type.label,
                color = statusColor,
            )
        },
    )
}

/**
 * Known test ids map to localized titles. Any other id falls back to test.name, shown
 * untranslated, so new tests still appear without a string resource.
 */
@Composable
private fun reportTestTitle(test: ReportTest): String {
    val resId: Int? = when (test.id) {
        "hud-single" -> R.string.report_test_hud_single
        "hud-update" -> R.string.report_test_hud_update
        "hud-messaging" -> R.string.report_test_hud_messaging
        "hud-group-summary-first" -> R.string.report_test_hud_group_summary_first
        "hud-group-child-first" -> R.string.report_test_hud_group_child_first
        "hud-when-zero" -> R.string.report_test_hud_when_zero
        "hud-cancel" -> R.string.report_test_hud_cancel
        "hud-ongoing" -> R.string.report_test_hud_ongoing
        "hud-custom-view" -> R.string.report_test_hud_custom
        "hud-stale-fresh" -> R.string.report_test_hud_stale_fresh
        "shade-single" -> R.string.report_test_shade_single
        "shade-group" -> R.string.report_test_shade_group
        "lockscreen-row" -> R.string.report_test_lockscreen
        else -> null
    }
    return resId?.let { stringResource(it) } ?: test.name
}

@Composable
private fun label(status: ReportTestStatus): String = stringResource(
    when (status) {
        ReportTestStatus.Pending -> R.string.report_status_pending
        ReportTestStatus.Running -> R.string.report_status_running
        ReportTestStatus.Passed -> R.string.report_status_passed
        ReportTestStatus.Failed -> R.string.report_status_failed
        ReportTestStatus.Skipped -> R.string.report_status_skipped
    }
)

/**
 * A null timestamp means no earlier report and gets its own message.
 */
@Composable
private fun lastReportLine(timestampMs: Long?): String {
    if (timestampMs == null) {
        return stringResource(R.string.report_last_none)
    }
    // Whole days since the last report, never negative.
    val days = ((System.currentTimeMillis() - timestampMs) / ReportLedger.DAY_MS).coerceAtLeast(0)
    // 0 and 1 get their own wording. Any larger count is formatted into the days string, for
    // example 3 as three days.
    return when (days) {
        0L -> stringResource(R.string.report_last_today)
        1L -> stringResource(R.string.report_last_yesterday)
        else -> stringResource(R.string.report_last_days, days)
    }
}

/**
 * Chooses one summary sentence. A running self-test wins over everything; otherwise the test
 * counts decide.
 */
@Composable
private fun friendlySummary(state: ReportUiState): String {
    if (state.selfTestRunning) {
        return stringResource(R.string.report_summary_running)
    }
    // Both counts come from the current list, so they reflect the statuses the caller last
    // supplied.
    val passed = state.tests.count { it.status == ReportTestStatus.Passed }
    val failed = state.tests.count { it.status == ReportTestStatus.Failed }
    // Branch order matters. An empty list reads as pending. Any failure gives the mixed text with
    // both counts, for example 3 passed and 1 failed. Otherwise at least one pass gives the passed
    // text. A list where every test is Pending, Running or Skipped also falls through to the
    // pending text.
    return when {
        state.tests.isEmpty() ->
            stringResource(R.string.report_summary_pending)
        failed > 0 ->
            stringResource(R.string.report_summary_mixed, passed, failed)
        passed > 0 ->
            stringResource(R.string.report_summary_passed, passed)
        else ->
            stringResource(R.string.report_summary_pending)
    }
}
