/*
 * Refreshes installed maps and runs idle pack jobs when the Mwm client is disabled, then logs and
 * saves a summary.
 */
package no.welmevex.app

import android.content.Context
import android.util.Log

import java.io.File

import kotlin.Result

internal suspend fun refreshInstalledMaps(context: Context): Result<Unit> {
    runCatching { InstalledMaps.refresh(context) }
    if (!MwmClientBootstrap.isEnabled()) {
        IdlePackJobs.setExecuteJobs(true)
        IdlePackJobs.attachContext(context)
        IdlePackJobs.onAppIdle()
    }
    val snapshot = InstalledMaps.summaryText()
    Log.i("InstalledMaps", snapshot)
    // Only the snapshot write can fail the result, because refresh errors are swallowed above.
    return runCatching {
        File(NaviAppData.resolve(context), "installed-maps-snapshot.txt").writeText(snapshot)
    }
}
