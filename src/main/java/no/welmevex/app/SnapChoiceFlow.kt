/*
 * Drives a small state machine for recovering from a route that failed because the start or
 * destination is off a routable road. Callers report the failure with onRouteFailed, call
 * requestSnap to enter RequestingSnap, pass the result to onSnapResult, then confirm or dismiss.
 * Each step acts only when the current state matches; otherwise it does nothing or returns null.
 * Companion helpers map route codes and report text to a role, choose a routing profile, turn a
 * snap suggestion into a SnapOffer and format distances.
 */
package no.welmevex.app

import java.util.Locale
import uniffi.navi.FfiComapsProfile
import uniffi.navi.FfiComapsRouteCode
import uniffi.navi.FfiSnapSuggestion
import uniffi.navi.TravelProfile

/**
 * Walks the "not on road" flow: a failed route, a snap request, a preview of the snapped
 * point and its confirmation or dismissal.
 */
class SnapChoiceFlow {

    sealed interface State {
        data object Idle : State
        data class NotOnRoad(val role: NotOnRoadRole, val lat: Double, val lon: Double) : State
        data class RequestingSnap(val role: NotOnRoadRole, val lat: Double, val lon: Double) : State
        data class Preview(val offer: SnapOffer) : State
        data class NoRoadNearby(val role: NotOnRoadRole) : State
    }

    var state: State = State.Idle
        private set

    /** A null failure role resets the flow to idle. */
    fun onRouteFailed(failure: NotOnRoadRole?, lat: Double, lon: Double) {
        state = if (failure != null) {
            State.NotOnRoad(failure, lat, lon)
        } else {
            State.Idle
        }
    }

    fun requestSnap(): State.RequestingSnap? {
        // Returns null without changing state unless the flow is in NotOnRoad, so a second call
        // while a request is pending does nothing.
        val notOnRoad = state as? State.NotOnRoad ?: return null
        val requesting = State.RequestingSnap(notOnRoad.role, notOnRoad.lat, notOnRoad.lon)
        state = requesting
        return requesting
    }

    fun onSnapResult(offer: SnapOffer?) {
        // Results that arrive when no request is pending, such as after dismiss, are ignored.
        val requesting = state as? State.RequestingSnap ?: return
        // An offer for the other endpoint counts as no match: a START offer while an END request
        // is pending gives NoRoadNearby(END).
        state = if (offer != null && offer.role == requesting.role) {
            State.Preview(offer)
        } else {
            State.NoRoadNearby(requesting.role)
        }
    }

    fun confirm(): SnapOffer? {
        // Only a Preview is reset to Idle; from any other state the state is kept and null is
        // returned.
        val preview = state as? State.Preview ?: return null
        state = State.Idle
        return preview.offer
    }

    fun dismiss() {
        state = State.Idle
    }

    companion object {
        private const val START_MESSAGE = "Start is not on a routable road"
        private const val END_MESSAGE = "Destination is not on a routable road"

        fun roleFor(code: FfiComapsRouteCode): NotOnRoadRole? = when (code) {
            FfiComapsRouteCode.START_NOT_ON_ROAD -> NotOnRoadRole.START
            FfiComapsRouteCode.END_NOT_ON_ROAD -> NotOnRoadRole.END
            else -> null
        }

        /**
         * Parse a diagnostic report string: the `comaps_route_code` entry first, then the
         * plain error messages when no code is present.
         */
        fun roleFromReport(report: String): NotOnRoadRole? {
            val match = Regex("comaps_route_code=([A-Za-z_]+)").find(report)
            // Underscores are removed and case is folded, so START_NOT_ON_ROAD and StartNotOnRoad
            // both become startnotonroad.
            val code = match?.groupValues?.getOrNull(1)?.replace("_", "")?.lowercase()
            // An unrecognised code falls through to the message checks rather than returning null.
            when (code) {
                "startnotonroad" -> return NotOnRoadRole.START
                "endnotonroad" -> return NotOnRoadRole.END
            }
            if (report.contains(START_MESSAGE, ignoreCase = true)) return NotOnRoadRole.START
            if (report.contains(END_MESSAGE, ignoreCase = true)) return NotOnRoadRole.END
            return null
        }

        /**
         * Every profile other than hiking and the two bicycle kinds is routed as a car.
         */
        fun comapsProfileFor(profile: TravelProfile): FfiComapsProfile = when (profile) {
            TravelProfile.HIKING -> FfiComapsProfile.PEDESTRIAN
            TravelProfile.BICYCLE, TravelProfile.BICYCLE_ELECTRIC -> FfiComapsProfile.BICYCLE
            else -> FfiComapsProfile.CAR
        }

        fun offerFrom(s: FfiSnapSuggestion): SnapOffer? {
            // A suggestion with no candidate gives null, which onSnapResult turns into
            // NoRoadNearby.
            if (!s.found) return null
            return SnapOffer(
                role = if (s.isStart) NotOnRoadRole.START else NotOnRoadRole.END,
                originalLat = s.originalLat,
                originalLon = s.originalLon,
                snapLat = s.snapLat,
                snapLon = s.snapLon,
                distanceM = s.distanceM,
                mwmName = s.mwmName,
            )
        }

        fun formatDistance(distanceM: Double): String = when {
            // Below 1000 the value rounds to whole metres, so 999.6 gives "1000 m"; 1500 gives
            // "1.5 km" with a dot separator from Locale.US.
            distanceM < 1000.0 -> "${Math.round(distanceM)} m"
            else -> String.format(Locale.US, "%.1f km", distanceM / 1000.0)
        }
    }
}
