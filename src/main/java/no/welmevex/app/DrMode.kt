/*
 * Three dead-reckoning states: GPS fix, estimating without a fix, or position lost.
 */
package no.welmevex.app

enum class DrMode { Gps, Estimating, PositionLost }
