/*
 * Reads all installed applications from the package manager, drops this app's own package, and
 * returns label-and-package entries sorted by label in plain, case-sensitive string order.
 */
package io.github.gartano.autoexpand

import android.content.Context
import kotlinx.coroutines.CoroutineScope

/** Lists the installed apps other than this one as picker entries. */
internal suspend fun CoroutineScope.loadZonesAppEntries(context: Context): List<ZonesTabAppEntry> {
    val pm = context.packageManager
    return pm.getInstalledApplications(0)
        .filter { it.packageName != context.packageName }
        .map { ZonesTabAppEntry(pm.getApplicationLabel(it).toString(), it.packageName) }
        .sortedBy { it.name }
}
