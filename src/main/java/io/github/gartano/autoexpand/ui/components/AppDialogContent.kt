/*
 * Renders a dialog's surface as one column: a headline title, an optional muted body, optional
 * caller content, then a hairline and a right-aligned button row. The column is clipped to the
 * given shape before its background and 1dp border are drawn, so the fill stays inside the rounded
 * corners. The instance is called as a composable. The dismiss button always shows, and the
 * confirm button appears only when a confirm callback is given.
 */
package io.github.gartano.autoexpand.ui.components

import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp
import io.github.gartano.autoexpand.R
import io.github.gartano.autoexpand.ui.theme.AppColorTokens
import io.github.gartano.autoexpand.ui.theme.AppTheme

/** Surface content for [AppDialog]. */
class AppDialogContent(
    private val modifier: Modifier,
    private val shape: RoundedCornerShape,
    private val colors: AppColorTokens,
    private val title: String,
    private val body: String?,
    private val content: (@Composable ColumnScope.() -> Unit)?,
    private val dismissLabel: String?,
    private val onDismiss: () -> Unit,
    private val onConfirm: (() -> Unit)?,
    private val confirmLabel: String?,
) {
    @Composable
    operator fun invoke() {
    Column(
        modifier = modifier
            .fillMaxWidth()
            .clip(shape)
            .background(colors.elevated)
            .border(1.dp, colors.hairline, shape)
            .padding(20.dp),
        verticalArrangement = Arrangement.spacedBy(14.dp),
    ) {
        AppText(title, style = AppTheme.type.headline, color = colors.ink)
        // A null, empty or whitespace-only body is skipped, so no blank text line adds an extra
        // 14dp gap.
        if (!body.isNullOrBlank()) {
            AppText(body, style = AppTheme.type.body, color = colors.muted)
        }
        // The extra content runs in this column's scope, so its children share the 14dp spacing
        // and can use ColumnScope modifiers.
        content?.invoke(this)
        Spacer(Modifier.height(2.dp))
        Hairline()
        Row(
            modifier = Modifier.fillMaxWidth(),
            horizontalArrangement = Arrangement.spacedBy(10.dp, Alignment.End),
            verticalAlignment = Alignment.CenterVertically,
        ) {
            // A null dismiss label falls back to the shared close string.
            AppButton(
                text = dismissLabel ?: stringResource(R.string.common_close),
                onClick = onDismiss,
                variant = AppButtonVariant.Ghost,
            )
            // Without a confirm callback the dialog shows only the dismiss button. A confirm
            // callback with a null label uses the OK string.
            if (onConfirm != null) {
                AppButton(
                    text = confirmLabel ?: stringResource(R.string.common_ok),
                    onClick = onConfirm,
                    variant = AppButtonVariant.Primary,
                )
            }
        }
    }
}
}
