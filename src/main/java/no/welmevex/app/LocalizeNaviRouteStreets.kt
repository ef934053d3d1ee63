package no.welmevex.app

import androidx.compose.runtime.MutableState
import java.io.File
import kotlin.Pair

/** Localizes the route's maneuvers and simulation samples for the given locale tag. */
suspend fun localizeNaviRouteStreets(
    dataDir: File,
    tag: String,
    selectedGeofabrikPath: MutableState<String>,
    packManeuversJson: MutableState<String>,
    packSimSamplesJson: MutableState<String>,
): Pair<String, String?> = localizeRouteStreetsForLocale(
    dataDir = dataDir,
    selectedGeofabrikPath = selectedGeofabrikPath.value,
    tag = tag,
    packManeuversJson = packManeuversJson.value,
    packSimSamplesJson = packSimSamplesJson.value,
)
