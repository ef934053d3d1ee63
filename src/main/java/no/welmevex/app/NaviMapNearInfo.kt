/*
 * Finds road info near a fix from the region extract. It returns null while a foreground plan
 * runs, when no extract exists, when the call fails, or when the label is blank.
 */
package no.welmevex.app

import androidx.compose.runtime.MutableState

import java.io.File

import uniffi.navi.FfiRoadNearInfo
import uniffi.navi.TravelProfile
import uniffi.navi.foregroundPlanActive
import uniffi.navi.roadNearInfo

internal suspend fun nearRoadInfo(
    dataDir: File,
    fixLat: Double,
    fixLon: Double,
    prof: TravelProfile,
    profileState: MutableState<TravelProfile>,
): FfiRoadNearInfo? {
    // If the plan-state query itself fails, the plan counts as inactive and the work goes on.
    if (skipLiveGraphWorkDuringForegroundPlan(runCatching { foregroundPlanActive() }.getOrElse { false })) return null
    val zip = resolveRegionPbf(dataDir) ?: return null
    return runCatching {
        roadNearInfo(
            zip.absolutePath,
            graphCacheDirForPbf(dataDir, profileState, zip).absolutePath,
            File(dataDir, "elevation").absolutePath,
            fixLat,
            fixLon,
            prof,
            snapRadiusM = 80.0,
        )
    }.getOrNull()?.takeIf { it.label.isNotBlank() }
}
