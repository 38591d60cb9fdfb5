/*
 * Shows a searchable list of installed apps in which each row toggles whether that package is in
 * the "excluded_apps" string set. The app list is loaded once on the IO dispatcher and held in
 * state, where null means it is still loading. A filtered view is derived from that list and the
 * search text. Each toggle saves the new set to the given SharedPreferences and then passes it to
 * two MainActivity helpers. Apps that were excluded when the screen opened are sorted first.
 */
package io.github.gartano.autoexpand

import android.content.Context
import android.content.pm.ApplicationInfo
import android.content.pm.PackageManager
import android.graphics.drawable.Drawable
import android.os.Bundle
import android.widget.ImageView
import androidx.activity.ComponentActivity
import androidx.activity.compose.setContent
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.navigationBarsPadding
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.items
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import androidx.compose.ui.viewinterop.AndroidView
import io.github.gartano.autoexpand.ui.components.AppCheck
import io.github.gartano.autoexpand.ui.components.AppScreen
import io.github.gartano.autoexpand.ui.components.AppText
import io.github.gartano.autoexpand.ui.components.AppTextField
import io.github.gartano.autoexpand.ui.components.Hairline
import io.github.gartano.autoexpand.ui.theme.AppTheme
import io.github.gartano.autoexpand.ui.theme.AutoExpandTheme
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

@Composable
private fun AppListScreen(preferences: android.content.SharedPreferences, onBack: () -> Unit) {
    val context = LocalContext.current
    val c = AppTheme.colors
    var searchQuery by remember { mutableStateOf("") }
    var apps by remember { mutableStateOf<List<AppInfo>?>(null) }
    var excludedApps by remember {
        // toSet keeps a separate copy in state rather than the instance returned by preferences,
        // and a missing key gives an empty set.
        mutableStateOf(preferences.getStringSet("excluded_apps", emptySet())?.toSet() ?: emptySet())
    }

    // The Unit key makes the load run once while the screen stays in composition, not on every
    // recomposition.
    LaunchedEffect(Unit) {
        apps = withContext(Dispatchers.IO) {
            val pm = context.packageManager
            // This is a snapshot taken at load time, so toggles made later change neither the
            // filter nor the ordering until the list is loaded again.
            val excluded = excludedApps
            @Suppress("DEPRECATION")
            val installed = pm.getInstalledApplications(PackageManager.GET_META_DATA)
            // Keep user apps, updated system apps, launchable apps and anything already excluded
            val showable = installed.filter { info ->
                val isPreInstalled = (info.flags and ApplicationInfo.FLAG_SYSTEM) != 0
                // Non-system apps are always kept. A system app is kept only if it was updated, is
                // launchable or is already excluded, so an excluded system app stays visible and
                // can be un-excluded.
                if (!isPreInstalled) true
                else (info.flags and ApplicationInfo.FLAG_UPDATED_SYSTEM_APP) != 0 ||
                     pm.getLaunchIntentForPackage(info.packageName) != null ||
                     excluded.contains(info.packageName)
            }
            // compareByDescending on a Boolean puts true before false, then sorts by label. For
            // example, an excluded app labelled "Zed" comes before a non-excluded "Alpha".
            showable.map { info ->
                AppInfo(info.loadLabel(pm).toString(), info.packageName, info.loadIcon(pm))
            }.sortedWith(
                compareByDescending<AppInfo> { it.packageName in excluded }.thenBy { it.name }
            )
        }
    }

    // This is recomputed only when the loaded list or the query changes, not on each toggle.
    val filtered = remember(apps, searchQuery) {
        val all = apps ?: emptyList()
        if (searchQuery.isBlank()) all
        else {
            // The match is a case-insensitive substring test on the label or the package name. For
            // example, the query "Mail" becomes "mail" and matches the package "org.example.mail".
            val q = searchQuery.lowercase()
            all.filter { it.name.lowercase().contains(q) || it.packageName.lowercase().contains(q) }
        }
    }

    AppScreen(
        title = stringResource(R.string.excluded_apps_title),
        onBack = onBack,
    ) {
        Column(
            modifier = Modifier.fillMaxSize().navigationBarsPadding(),
            verticalArrangement = Arrangement.Top,
        ) {
            AppTextField(
                value = searchQuery,
                onValueChange = { searchQuery = it },
                placeholder = stringResource(R.string.search_hint),
                singleLine = true,
                modifier = Modifier
                    .fillMaxWidth()
                    .padding(horizontal = 20.dp, vertical = 8.dp),
            )

            // An empty list after loading falls to the else branch and shows an empty list, not
            // the loading text.
            if (apps == null) {
                Box(Modifier.fillMaxSize(), contentAlignment = Alignment.Center) {
                    AppText(
                        stringResource(R.string.common_loading),
                        style = AppTheme.type.bodySmall,
                        color = c.muted,
                    )
                }
            } else {
                LazyColumn(Modifier.fillMaxSize()) {
                    // Keying by package name keeps each row's identity stable as filtering adds
                    // and removes rows.
                    items(filtered, key = { it.packageName }) { appInfo ->
                        val isExcluded = appInfo.packageName in excludedApps

                        // isExcluded is captured when the row is composed. After the state change,
                        // recomposition recomputes it and the checkbox.
                        fun toggle() {
                            excludedApps = if (isExcluded)
                                excludedApps - appInfo.packageName
                            else
                                excludedApps + appInfo.packageName
                            // The set is saved first, then the helpers receive the same set joined
                            // by "\n". For example, {"a.b", "c.d"} is sent as "a.b\nc.d" in the
                            // set's iteration order.
                            preferences.edit().putStringSet("excluded_apps", excludedApps).apply()
                            MainActivity.makePrefsWorldReadable(context)
                            MainActivity.broadcastPref(
                                context, "excluded_apps", excludedApps.joinToString("\n")
                            )
                        }

                        Column {
                            Row(
                                modifier = Modifier
                                    .fillMaxWidth()
                                    .clickable { toggle() }
                                    .padding(
                                        horizontal = 20.dp,
                                        vertical = 12.dp
                                    ),
                                verticalAlignment = Alignment.CenterVertically,
                            ) {
                                // The icon is an Android Drawable, so it is drawn through an
                                // ImageView. update sets the drawable again whenever the view is
                                // updated for this row.
                                AndroidView(
                                    factory = { ctx ->
                                        ImageView(ctx).apply { scaleType = ImageView.ScaleType.FIT_CENTER }
                                    },
                                    update = { it.setImageDrawable(appInfo.icon) },
                                    modifier = Modifier.size(40.dp),
                                )
                                Spacer(Modifier.width(16.dp))

                                // weight(1f) gives the label the remaining width, so long names
                                // are ellipsized instead of pushing the checkbox off screen.
                                Column(modifier = Modifier.weight(1f)) {
                                    AppText(
                                        appInfo.name,
                                        style = AppTheme.type.body,
                                        color = c.ink,
                                        maxLines = 1,
                                        overflow = TextOverflow.Ellipsis,
                                    )
                                }
                                Spacer(Modifier.width(16.dp))
                                // The checkbox and the whole row call the same toggle, so either
                                // one flips the state.
                                AppCheck(checked = isExcluded, onCheckedChange = { toggle() })
                            }
                            Hairline()
                        }
                    }
                }
            }
        }
    }
}

/** One installed app as the list shows it. */
private class AppInfo(val name: String, val packageName: String, val icon: Drawable)

/** Opened from the notifications page's excluded-apps row; shows AppListScreen on the app's prefs. */
class AppListActivity : ComponentActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        val prefs = getSharedPreferences(MainActivity.PREFS, Context.MODE_PRIVATE)
        setContent { AutoExpandTheme { AppListScreen(prefs, onBack = { finish() }) } }
    }
}
