package no.welmevex.app

import android.content.Context
import androidx.compose.runtime.MutableState
import java.util.Locale
import uniffi.navi.CorridorRouteResult
import uniffi.navi.TravelProfile

/** Planlegger ny rute fra nåværende posisjon til målet via gjenværende via-punkter. */
internal fun planRerouteResult(
    context: Context,
    lat: Double,
    lon: Double,
    dest: Waypoint,
    remainingVias: List<Waypoint>,
    profileState: MutableState<TravelProfile>,
    avoidMotorwaysState: MutableState<Boolean>,
    avoidTollsState: MutableState<Boolean>,
    avoidFerriesState: MutableState<Boolean>,
    avoidTunnelsState: MutableState<Boolean>,
): CorridorRouteResult {
    val profile = profileState.value
    // A blank device language falls back to "nb" for the turn texts. No bike wetland hook here.
    // Tunnel avoidance goes through effectiveAvoidTunnels with the profile instead of the raw
    // toggle.
    val planned = MwmProductionPlanner.plan(
        context = context,
        profile = profile,
        startLat = lat,
        startLon = lon,
        endLat = dest.lat,
        endLon = dest.lon,
        vias = remainingVias.map { Pair(it.lat, it.lon) },
        avoidMotorways = avoidMotorwaysState.value,
        avoidTolls = avoidTollsState.value,
        avoidFerries = avoidFerriesState.value,
        turnsLocale = Locale.getDefault().language.ifBlank { "nb" },
        bikeWetland = false,
        avoidTunnels = AvoidTunnelsUi.effectiveAvoidTunnels(
            profileState.value,
            avoidTunnelsState.value,
        ),
        true,
    )
    // Bruk målet som POI når planleggingen lyktes uten å sette en
    if (planned.report.contains("PASS") && planned.poiLat == 0.0 && planned.poiLon == 0.0) {
        // A POI with both coordinates exactly 0.0 counts as unset. Without a PASS report, the
        // result is returned unchanged.
        planned.poiLat = dest.lat
        planned.poiLon = dest.lon
        planned.poiName = dest.name
    }
    return planned
}
