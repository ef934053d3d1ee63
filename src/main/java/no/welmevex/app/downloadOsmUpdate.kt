/*
 * Runs the native OSM update on the data directory and returns its text report.
 */
package no.welmevex.app

import java.io.File
import uniffi.navi.applyOsmUpdate

fun downloadOsmUpdate(dataDir: File): String = applyOsmUpdate(dataDir.absolutePath)
