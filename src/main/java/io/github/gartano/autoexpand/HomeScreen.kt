/*
 * Builds the app's home screen as one scrolling list: a status header, then five feature rows that
 * show an on/off label and navigate by route, then six action rows that open settings, the problem
 * report, the testing page, a support dialog, a Telegram channel and the source repository. HomeScreen owns a showSupport flag; the
 * support row sets it and the dialog's single callback clears it. Each row keeps its own click
 * counter, which both the row tap and the icon tap raise and which is handed to the animated icon.
 * All outside links go through openUrl, which starts a VIEW intent in a new task, and the Telegram
 * row falls back from an app link to a web link.
 */
package io.github.gartano.autoexpand

import android.content.Context
import android.content.Intent
import android.net.Uri
import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.statusBarsPadding
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.platform.testTag
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp
import io.github.gartano.autoexpand.R
import io.github.gartano.autoexpand.ui.components.AnimatedIcon
import io.github.gartano.autoexpand.ui.components.AppDialog
import io.github.gartano.autoexpand.ui.components.AppPanel
import io.github.gartano.autoexpand.ui.components.AppRow
import io.github.gartano.autoexpand.ui.components.AppText
import io.github.gartano.autoexpand.ui.components.Hairline
import io.github.gartano.autoexpand.ui.theme.AppTheme
import io.github.gartano.autoexpand.ui.theme.ProvideAreaAccent

/**
 * Opened by the GitHub action row through openUrl.
 */
private const val GITHUB_URL = "https://github.com/example-dev/example-app"

/**
 * App-scheme link that openTelegram tries first.
 */
private const val TELEGRAM_APP_URL = "tg://resolve?domain=example_channel"

/**
 * Web link that openTelegram opens only when starting the app link throws.
 */
private const val TELEGRAM_WEB_URL = "https://t.me/example_channel"

@Composable
fun HomeScreen(
    isActive: Boolean,
    inactiveAfterBoot: Boolean,
    rootAvailable: Boolean,
    shadeEnabled: Boolean,
    snapperMasterEnabled: Boolean,
    zonesEnabled: Boolean,
    kbEnhancerEnabled: Boolean,
    systemBehaviorEnabled: Boolean,
    modifier: Modifier = Modifier,
    onNavigate: (String) -> Unit,
) {
    // Captured here because the row click lambdas, which are not composable, need a Context for
    // openUrl and openTelegram.
    val ctx = LocalContext.current
    val c = AppTheme.colors
    // Held with remember, so the dialog stays open across recompositions until its callback sets
    // this back to false.
    var showSupport by remember { mutableStateOf(false) }
    if (showSupport) {
        // The lambda passed here is the dialog's only way to close; it runs both on dismiss and
        // before a donation link is opened.
        SupportDialog(ctx) { showSupport = false }
    }

    // Every row on the home screen uses the guide accent.
    ProvideAreaAccent(accent = c.accentGuide) {
    // Spacers are separate items, so the list order is: hero, gap, five feature rows, gap, six
    // action rows, bottom gap.
    LazyColumn(
        modifier = modifier
            .fillMaxSize()
            .background(c.bg)
            .statusBarsPadding(),
        contentPadding = PaddingValues(horizontal = 20.dp, vertical = 16.dp),
    ) {
        // Gets only the three status flags; the hero shows state and has no navigation.
        item {
            Hero(
                isActive = isActive,
                inactiveAfterBoot = inactiveAfterBoot,
                rootAvailable = rootAvailable,
            )
        }

        item { Spacer(Modifier.height(24.dp)) }
        item {
            // Each feature row pairs one enabled flag with one route; the flag only picks the
            // trailing On/Off label, and the row navigates whether it is on or off.
            SurfaceRow(
                accent = c.accentGuide,
                icon = AppIcons.PulldownCurved,
                title = stringResource(R.string.card_shade_title),
                desc = stringResource(R.string.card_shade_desc),
                enabled = shadeEnabled,
                onClick = { onNavigate(Routes.SHADE) },
                testTag = "card_shade",
            )
        }
        item {
            SurfaceRow(
                accent = c.accentGuide,
                icon = AppIcons.Snapper,
                title = stringResource(R.string.card_snapper_title),
                desc = stringResource(R.string.card_snapper_desc),
                enabled = snapperMasterEnabled,
                onClick = { onNavigate(Routes.SNAPPER) },
                testTag = "card_snapper",
            )
        }
        item {
            SurfaceRow(
                accent = c.accentGuide,
                icon = AppIcons.RingShakeCurved,
                title = stringResource(R.string.card_zones_title),
                desc = stringResource(R.string.card_zones_desc),
                enabled = zonesEnabled,
                onClick = { onNavigate(Routes.SHAKE) },
                testTag = "card_shake",
            )
        }
        item {
            SurfaceRow(
                accent = c.accentGuide,
                icon = AppIcons.KeyboardCurved,
                title = stringResource(R.string.card_kb_title),
                desc = stringResource(R.string.card_kb_desc),
                enabled = kbEnhancerEnabled,
                onClick = { onNavigate(Routes.KB) },
                testTag = "card_kb",
            )
        }
        item {
            SurfaceRow(
                accent = c.accentGuide,
                icon = AppIcons.CutSidebarCurved,
                title = stringResource(R.string.card_system_title),
                desc = stringResource(R.string.card_system_desc),
                enabled = systemBehaviorEnabled,
                onClick = { onNavigate(Routes.SYSTEM) },
                testTag = "card_system",
            )
        }

        // Wider gap separating the feature rows from the action rows.
        item { Spacer(Modifier.height(28.dp)) }
        // The description is formatted with BuildConfig.VERSION_NAME as its argument, so
        // card_settings_desc must contain a format placeholder.
        item {
            ActionRow(
                accent = c.accentGuide,
                icon = AppIcons.MaterialSymbols("settings", Fill = 1),
                title = stringResource(R.string.card_settings_title),
                desc = androidx.compose.ui.platform.LocalContext.current.getString(
                    R.string.card_settings_desc,
                    BuildConfig.VERSION_NAME,
                ),
                onClick = { onNavigate(Routes.SETTINGS) },
                testTag = "card_settings",
            )
        }
        item { HomeReportItem(c, onNavigate)(this) }
        item {
            ActionRow(
                accent = c.accentGuide,
                icon = AppIcons.MaterialSymbols("send", Fill = 1),
                title = stringResource(R.string.testing_title),
                desc = stringResource(R.string.testing_desc),
                onClick = { onNavigate("testing") },
                testTag = "card_testing",
            )
        }
        // Opens the dialog by flipping local state; it does not navigate.
        item {
            ActionRow(
                accent = c.accentGuide,
                icon = AppIcons.MaterialSymbols("favorite", Fill = 1),
                title = stringResource(R.string.card_support_title),
                desc = stringResource(R.string.card_support_desc),
                onClick = { showSupport = true },
                testTag = "card_support",
            )
        }
        // openTelegram picks the app or web link; see its fallback below.
        item {
            ActionRow(
                accent = c.accentGuide,
                icon = AppIcons.MaterialSymbols("send", Fill = 1),
                title = stringResource(R.string.card_telegram_title),
                desc = stringResource(R.string.card_telegram_desc),
                onClick = { ctx.openTelegram() },
                testTag = "card_telegram",
            )
        }
        item {
            ActionRow(
                accent = c.accentGuide,
                icon = AppIcons.MaterialSymbols("code", Fill = 1),
                title = stringResource(R.string.card_github_title),
                desc = stringResource(R.string.card_github_desc),
                onClick = { ctx.openUrl(GITHUB_URL) },
                testTag = "card_github",
            )
        }

        item { Spacer(Modifier.height(20.dp)) }
    }
    }
}

/**
 * onDonate is the caller's close callback; in HomeScreen it sets showSupport to false.
 */
@Composable
private fun SupportDialog(ctx: Context, onDonate: () -> Unit) {
    val c = AppTheme.colors
    // Closes the dialog, then opens the donation page for the chosen amount.
    val onAmount: (String) -> Unit = remember(onDonate, ctx) {
        { amount: String ->
            onDonate()
            // The chosen amount string becomes the last path segment, so picking "10" opens the
            // page ending in /10.
            ctx.openUrl("https://paypal.me/exampleuser/$amount")
        }
    }
    // onDismiss and the confirm button both use onDonate, so every way out of the dialog runs the
    // same close lambda.
    AppDialog(
        title = stringResource(R.string.support_title),
        onDismiss = onDonate,
        confirmText = stringResource(R.string.common_close),
        body = stringResource(R.string.support_body),
        content = {
            Row(
                modifier = Modifier.fillMaxWidth(),
                horizontalArrangement = Arrangement.spacedBy(8.dp),
            ) {
                // Four fixed amounts, each button weighted 1f so they share the row width equally;
                // the label prefixes a dollar sign, for example "$20".
                listOf("5", "10", "20", "50").forEach { amt ->
                    androidx.compose.material3.OutlinedButton(
                        onClick = { onAmount(amt) },
                        modifier = Modifier.weight(1f),
                        colors = androidx.compose.material3.ButtonDefaults.outlinedButtonColors(
                            contentColor = c.ink,
                        ),
                    ) { AppText("\$$amt", style = AppTheme.type.label) }
                }
            }
        },
    )
}

// ── Telegram channel ──────────────────────────────────────────────────────────

private fun Context.openTelegram() {
    // openUrl lets startActivity's exceptions escape, so when no installed app handles the app
    // scheme (ActivityNotFoundException) the catch opens the web link.
    try {
        openUrl(TELEGRAM_APP_URL)
    } catch (_: Exception) {
        openUrl(TELEGRAM_WEB_URL)
    }
}

/**
 * Has no catch of its own; failures propagate to the caller, which openTelegram relies on.
 */
private fun Context.openUrl(url: String) {
    // FLAG_ACTIVITY_NEW_TASK lets startActivity succeed even when the receiver is not an Activity
    // context.
    startActivity(Intent(Intent.ACTION_VIEW, Uri.parse(url)).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK))
}

// ── Hero ──────────────────────────────────────────────────────────────────────

@Composable
private fun Hero(isActive: Boolean, inactiveAfterBoot: Boolean, rootAvailable: Boolean) {
    val c = AppTheme.colors
    Column(modifier = Modifier.fillMaxWidth()) {
        // Two muted labels pushed to opposite edges by SpaceBetween.
        Row(
            modifier = Modifier.fillMaxWidth(),
            horizontalArrangement = Arrangement.SpaceBetween,
            verticalAlignment = Alignment.Top,
        ) {
            AppText(
                text = stringResource(R.string.hero_label_left),
                style = AppTheme.type.label,
                color = c.muted,
            )
            AppText(
                text = stringResource(R.string.hero_label_right),
                style = AppTheme.type.label,
                color = c.muted,
            )
        }

        Spacer(Modifier.height(14.dp))
        // maxLines = 2 caps the display title at two lines.
        AppText(
            text = stringResource(R.string.hero_title),
            style = AppTheme.type.display,
            color = c.ink,
            maxLines = 2,
        )

        Spacer(Modifier.height(18.dp))
        // Status indicator row
        Row(horizontalArrangement = Arrangement.spacedBy(8.dp), verticalAlignment = Alignment.CenterVertically) {
            // 6dp round dot whose color follows isActive: statusWorking when active, statusError
            // otherwise.
            Box(
                Modifier
                    .size(6.dp)
                    .clip(CircleShape)
                    .background(if (isActive) c.statusWorking else c.statusError),
            )
            AppText(
                text = stringResource(if (isActive) R.string.hero_status_active else R.string.hero_status_inactive),
                style = AppTheme.type.bodySmall,
                color = c.ink,
            )
        }
        // The explanation line only appears when inactive; with isActive = false and
        // inactiveAfterBoot = true it shows module_inactive_after_boot, otherwise
        // module_inactive_hint.
        if (!isActive) {
            Spacer(Modifier.height(6.dp))
            AppText(
                text = stringResource(
                    if (inactiveAfterBoot) R.string.module_inactive_after_boot
                    else R.string.module_inactive_hint,
                ),
                style = AppTheme.type.bodySmall,
                color = c.muted,
            )
        }
        // Checked on its own, separate from isActive, so an inactive screen without root shows
        // both the inactive hint and this panel.
        if (!rootAvailable) {
            Spacer(Modifier.height(22.dp))
            AppPanel {
                Column(Modifier.padding(vertical = 14.dp)) {
                    AppText(stringResource(R.string.root_title), style = AppTheme.type.headline, color = c.ink)
                    Spacer(Modifier.height(6.dp))
                    AppText(stringResource(R.string.root_desc), style = AppTheme.type.bodySmall, color = c.muted)
                }
            }
        }
    }
}

// ── Rows ──────────────────────────────────────────────────────────────────────

/**
 * A single row on a section surface with an on/off label for its feature.
 */
@Composable
private fun SurfaceRow(
    icon: String,
    title: String,
    desc: String,
    accent: Color,
    enabled: Boolean,
    onClick: () -> Unit,
    testTag: String? = null,
) {
    // Per-row counter, kept across recompositions by remember; both the row tap and the icon tap
    // raise it, and it is passed to AreaIcon for the icon animation.
    var clickCount by remember { mutableIntStateOf(0) }
    Hairline()
    // A Hairline is drawn above every row, so each row brings its own top divider. The trailing
    // label is common_on in the accent color when enabled, otherwise common_off in muted.
    AppRow(
        title = title,
        description = desc,
        leading = { AreaIcon(icon = icon, accent = accent, clickCount = clickCount, onClick = { clickCount++ }) },
        end = {
            AppText(
                text = stringResource(if (enabled) R.string.common_on else R.string.common_off),
                style = AppTheme.type.label,
                color = if (enabled) accent else AppTheme.colors.muted,
            )
        },
        onClick = { clickCount++; onClick() },
        modifier = if (testTag != null) Modifier.testTag(testTag) else Modifier,
    )
}

/**
 * A row without on/off state that runs an action when tapped.
 */
@Composable
internal fun ActionRow(
    icon: String,
    title: String,
    desc: String,
    accent: Color,
    onClick: () -> Unit,
    testTag: String? = null,
) {
    // Same counter scheme as SurfaceRow; the only difference is the trailing element.
    var clickCount by remember { mutableIntStateOf(0) }
    Hairline()
    // The trailing element is a fixed muted chevron instead of an on/off label, since these rows
    // have no state.
    AppRow(
        title = title,
        description = desc,
        leading = { AreaIcon(icon = icon, accent = accent, clickCount = clickCount, onClick = { clickCount++ }) },
        end = {
            AppText(
                text = "›",
                style = AppTheme.type.label,
                color = AppTheme.colors.muted,
            )
        },
        onClick = { clickCount++; onClick() },
        modifier = if (testTag != null) Modifier.testTag(testTag) else Modifier,
    )
}

/** Square icon tile used as the leading element of a feature / settings row. */
@Composable
private fun AreaIcon(icon: String, accent: Color, clickCount: Int, onClick: () -> Unit) {
    val c = AppTheme.colors
    // 36dp tile with 10dp corners; the accent is tinted at alpha 0.16 on dark themes and 0.1 on
    // light ones.
    Box(
        modifier = Modifier
            .size(36.dp)
            .clip(RoundedCornerShape(10.dp))
            .background(accent.copy(alpha = if (c.isDark) .16f else .1f)),
        contentAlignment = Alignment.Center,
    ) {
        // Only the 22dp glyph is clickable, not the whole tile; its onClick only raises the
        // counter and does not call the row's action itself.
        AnimatedIcon(
            asset = icon,
            modifier = Modifier
                .size(22.dp)
                .clickable(onClick = onClick),
            tint = accent,
            animationKey = clickCount,
        )
    }
}
