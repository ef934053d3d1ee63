package no.welmevex.app

import android.util.Log

import org.json.JSONObject

import uniffi.navi.catPluginSetPosition
import uniffi.navi.catPluginSetTimeScale
import uniffi.navi.catPluginStatusJson
import uniffi.navi.catPluginTickGuest

/** Sets the cat-plugin time scale and position, runs one guest tick and reads back the program failure. */
internal suspend fun catPluginProgramFailure(
    simScale: Double,
    latDeg: Double,
    lonDeg: Double,
): CatProgramFailure? {
    catPluginSetTimeScale(simScale)
    catPluginSetPosition(latDeg, lonDeg)
    val statusJson = catPluginStatusJson()
    // A malformed status gives an empty follow id, which is used only in the log line.
    val followId = runCatching {
        JSONObject(statusJson).optString("follow_network_id")
    }.getOrNull().orEmpty()
    val tickOut = catPluginTickGuest()
    Log.i("NaviCat", "follow_tick lat=$latDeg lon=$lonDeg follow=$followId $tickOut")
    // Status is read again after the tick so the failure reflects this tick.
    return catProgramFailure(catPluginStatusJson())
}
