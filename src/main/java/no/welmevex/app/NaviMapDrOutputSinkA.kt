/*
 * Defines a DrOutput sink that discards every value it receives.
 */
package no.welmevex.app

internal val naviMapDrOutputSinkA: (DrOutput) -> Unit = {}
