/*
 * Renders the report row through ActionRow, which takes no switch state, using the report-problem
 * animation, localized texts, the report accent colour and a help tag. A click passes the route
 * "report" to onNavigate.
 */
package io.github.gartano.autoexpand

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.ui.res.stringResource

import io.github.gartano.autoexpand.ui.theme.AppColorTokens

internal class HomeReportItem(
    private val colors: AppColorTokens,
    private val onNavigate: (String) -> Unit,
) {

    @Composable
    operator fun invoke(scope: LazyItemScope) {
        ActionRow(
            icon = "report-problem.json",
            title = stringResource(R.string.home_report_title),
            desc = stringResource(R.string.home_report_desc),
            accent = colors.accentReport,
            onClick = { openReport(onNavigate) },
            testTag = "home_report",
        )
    }

    companion object {
        /**
         * Works from the callback alone, so it needs no row instance.
         */
        fun openReport(onNavigate: (String) -> Unit) {
            onNavigate("report")
        }
    }
}
