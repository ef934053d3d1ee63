package no.welmevex.app

import uniffi.navi.CorridorRouteResult

/**
 * The result of a plan aborted before its planner ran: no route, and status "cancelled" so callers
 * tell it from a failure ("fail") and a refused concurrent plan ("busy").
 */
internal fun cancelledCorridorResult(): CorridorRouteResult =
    CorridorRouteResult(
        "FAIL: Cancelled\n",
        0.0,
        0.0,
        false,
        0.0,
        0.0,
        "",
        0.0,
        0.0,
        "",
        "",
        "[]",
        "[]",
        "[]",
        "[]",
        0.0,
        "[]",
        "",
        "allow",
        "[]",
        0uL,
        "cancelled",
        false,
        false,
    )
