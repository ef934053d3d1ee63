/*
 * Checks for OSM updates on the IO dispatcher, then writes three Compose states: the raw plan, the
 * user-facing status text built from it, and whether the weekly reminder is due.
 */
package no.welmevex.app

import androidx.compose.runtime.MutableState
import java.io.File
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import uniffi.navi.osmWeeklyReminderDue

suspend fun loadUpdatePlanAndReminder(
    dataDir: File,
    pendingUpdatePlanDelegate: MutableState<String?>,
    statusDelegate: MutableState<String>,
    updateReminderDueDelegate: MutableState<Boolean>,
) {
    val plan = withContext(Dispatchers.IO) { checkOsmUpdatesRaw(dataDir) }
    // runOsmUpdate reads this stored plan to decide whether it may download anything.
    pendingUpdatePlanDelegate.value = plan
    statusDelegate.value = OsmUpdateUserCopy.forCheckReport(plan)
    updateReminderDueDelegate.value = osmWeeklyReminderDue(dataDir.absolutePath)
}
