/*
 * Holds RouteSimSample values as a single data value.
 */
package no.welmevex.app

/**
 * Equality and hashing follow the samples list.
 */
data class DrConstraint(val samples: List<RouteSimSample>)
