/*
 * The testing page: one row per TestNotifier kind posts that sample notification, so the hooks can
 * be watched on real notifications; a counter shows how many were posted and a button removes them
 * again. A switch turns the hooks' debug logging ("notif_debug_logging") on or off through the
 * caller's toggle handler. When the app may not post notifications, a tap asks instead whether to
 * open the app's notification settings; onDialogResult takes that answer.
 */
package io.github.gartano.autoexpand

import android.app.NotificationChannel
import android.app.NotificationManager
import android.content.Context
import android.content.Intent
import android.content.SharedPreferences
import android.provider.Settings
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.runtime.Composable
import androidx.compose.runtime.Composer
import androidx.compose.runtime.MutableIntState
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.platform.testTag
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp
import androidx.core.app.NotificationManagerCompat
import io.github.gartano.autoexpand.debug.TestNotifier
import io.github.gartano.autoexpand.ui.components.AppButton
import io.github.gartano.autoexpand.ui.components.AppButtonVariant
import io.github.gartano.autoexpand.ui.components.AppDialog
import io.github.gartano.autoexpand.ui.components.AppRow
import io.github.gartano.autoexpand.ui.components.AppText
import io.github.gartano.autoexpand.ui.theme.AppTheme

@Composable
fun TestingScreen(prefs: SharedPreferences, onToggle: (String, Boolean) -> Unit) {
    val context = LocalContext.current
    val sent = remember { mutableIntStateOf(0) }
    val showDialog = remember { mutableStateOf(false) }
    val debugLogging = remember { mutableStateOf(prefs.getBoolean("notif_debug_logging", false)) }

    if (showDialog.value) {
        val onAnswer: (Boolean) -> Unit = { onDialogResult(context, showDialog, it) }
        AppDialog(
            title = stringResource(R.string.testing_blocked_title),
            onDismiss = { onAnswer(false) },
            body = stringResource(R.string.testing_blocked_body),
            confirmText = stringResource(R.string.common_close),
            content = {
                AppButton(
                    text = stringResource(R.string.testing_open_settings),
                    onClick = { onAnswer(true) },
                    modifier = Modifier.fillMaxWidth(),
                )
            },
        )
    }

    SectionLabel(stringResource(R.string.testing_section_logging))
    SettingsCard {
        ToggleRow(
            title = stringResource(R.string.testing_debug_logging_title),
            description = stringResource(R.string.testing_debug_logging_desc),
            checked = debugLogging.value,
            onCheckedChange = {
                debugLogging.value = it
                onToggle("notif_debug_logging", it)
            },
        )
    }

    SectionLabel(stringResource(R.string.testing_section_notifications))
    SettingsCard {
        TestNotifier.Kind.entries.forEach { kind ->
            AppRow(
                title = kind.label,
                description = kind.description,
                modifier = Modifier.testTag("test_${kind.name}"),
                onClick = {
                    if (NotificationManagerCompat.from(context).areNotificationsEnabled()) {
                        sendTestNotification(context, kind, sent)
                    } else {
                        showDialog.value = true
                    }
                },
            )
        }
    }
    AppText(
        stringResource(R.string.testing_sent, sent.intValue),
        modifier = Modifier.padding(horizontal = 16.dp),
        style = AppTheme.type.label,
        color = AppTheme.colors.muted,
    )
    Column(Modifier.padding(horizontal = 16.dp)) {
        AppButton(
            text = stringResource(R.string.testing_clear),
            onClick = {
                TestNotifier.cancelAll(context)
                sent.intValue = 0
            },
            modifier = Modifier.fillMaxWidth(),
            variant = AppButtonVariant.Outline,
        )
    }
}

/** The restart entry that the Java glue (ComposeBinder) calls to recompose the page. */
@Suppress("UNCHECKED_CAST")
fun TestingScreenRestart(
    prefs: SharedPreferences,
    onToggle: (String, Boolean) -> Unit,
    changed: Int,
    composer: Composer,
    force: Int,
) {
    val page: @Composable () -> Unit = { TestingScreen(prefs, onToggle) }
    (page as (Composer, Int) -> Unit).invoke(composer, changed or 1)
}

/** Posts one sample notification now, on channels made sure to exist, and counts it. */
internal fun sendTestNotification(context: Context, kind: TestNotifier.Kind, sent: MutableIntState) {
    val nm = context.getSystemService(NotificationManager::class.java)
    nm?.createNotificationChannel(
        NotificationChannel(TestNotifier.CHANNEL_HIGH, context.getString(R.string.testing_channel_high), NotificationManager.IMPORTANCE_HIGH),
    )
    nm?.createNotificationChannel(
        NotificationChannel(TestNotifier.CHANNEL_LOW, context.getString(R.string.testing_channel_low), NotificationManager.IMPORTANCE_LOW),
    )
    TestNotifier.post(context, kind, 0L)
    sent.intValue += 1
}

/** The "notifications are blocked" question: closes it, and on yes opens the app's notification settings. */
fun onDialogResult(context: Context, showDialog: MutableState<Boolean>, proceed: Boolean) {
    showDialog.value = false
    if (proceed) {
        context.startActivity(
            Intent(Settings.ACTION_APP_NOTIFICATION_SETTINGS)
                .putExtra(Settings.EXTRA_APP_PACKAGE, context.packageName)
                .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK),
        )
    }
}
