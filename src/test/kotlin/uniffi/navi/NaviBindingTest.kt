/*
 * Calls straight into the built navi library through its generated bindings and compares what
 * comes back with what went in. The cases cover records, enums, optional and unsigned values, a
 * callback listener and a long-lived object handle, so every test needs the native library
 * loadable on the JVM.
 */
package uniffi.navi

import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotEquals
import org.junit.Assert.assertTrue
import org.junit.Test

/**
 * The bindings against the built library navi: each kind of value the app passes crosses the
 * boundary intact, in both directions.
 */
class NaviBindingTest {
    @Test
    fun bothLibrariesBindAndPassTheContractAndChecksumChecks() {
        // Loading each binding object runs its contract and checksum checks, so the test passes if
        // neither call throws.
        IntegrityCheckingUniffiLib.ensureInitialized()
        UniffiLib.ensureInitialized()
    }

    @Test
    fun listsOfRecordsWithEnumsAndOptionalsRoundTrip() {
        // Every field is filled, including an unsigned value above Int.MAX_VALUE that only
        // survives if it crosses as unsigned.
        val orje = FfiSearchHit(
            "Ørje sentrum", "Storgata 1, Ørje", "town", 59.48, 11.66, 12.5, FfiSearchHitKind.FEATURE,
            "comaps", listOf("navi:index"), "category_town", 4_000_000_000u, "Norway_East",
        )
        // Empty list and null trailing optionals, so None crosses as well as Some.
        val bare = FfiSearchHit("Hamar", "", "", 60.79, 11.07, -1.0, FfiSearchHitKind.LAT_LON, "navi:index", emptyList(), null, null, null)
        // Two hits under a limit of 5: both return, the CoMaps hit first.
        val merged = comapsSearchMerge("ø", categoryMode = false, comapsHits = listOf(orje), naviHits = listOf(bare), limit = 5u)
        assertEquals(listOf(orje, bare), merged)
        // A limit of 1 cuts the merged list to a single hit.
        assertEquals(1, comapsSearchMerge("ø", false, listOf(orje), listOf(bare), 1u).size)
        // Enum arguments are 1-based on the wire; CAR and CAR_ELECTRIC sit side by side.
        assertTrue(ecoModeDefault(TravelProfile.CAR_ELECTRIC))
        assertFalse(ecoModeDefault(TravelProfile.CAR))
    }

    @Test
    fun optionalArgumentsArriveAsSomeOrNone() {
        // Only lat among the position optionals is set, so the JSON shows which arrived as Some
        // and which as None; spaces are stripped so the checks ignore formatting.
        val json = clusterAssembleGuidanceJson(
            routeActive = true, lat = 59.91, lon = null, headingDeg = null, speedKmh = null, hAccM = null,
            speedLimitKmh = null, overspeed = false, maneuverType = "turn-left", maneuverIconKey = null,
            maneuverDistanceM = null, maneuverStreetName = null, ecoEnabled = false, ecoProfile = null,
            tripEta = null, tripRemainingDurationS = null, tripRemainingDistanceM = null, restActive = false,
            restMinutesToBreak = null, restDistanceToBreakM = null, attitudeYawDeg = null, attitudeRollDeg = null,
            attitudePitchDeg = null, attitudeHeadingDeg = null, imuCalibrated = true, routePolyline = "",
            roadSignWarningJson = "", childrenWarningJson = "", cameraWarningJson = "", camerasOptedIn = false,
            ts = "t0",
        ).replace(" ", "")
        assertTrue(json, json.contains("\"lat\":59.91"))
        assertTrue(json, json.contains("\"lon\":null"))
        assertTrue(json, json.contains("\"maneuverType\":\"turn-left\""))
        assertTrue(json, json.contains("\"imuCalibrated\":true"))
        assertTrue(json, json.contains("\"ts\":\"t0\""))
    }

    @Test
    fun searchListenerIsCalledBackWithTheFinalBatchOfItsRequest() {
        // The listener only collects batches, and the checks right after comapsSearchStart returns
        // expect the final batch to have been delivered by then.
        val batches = mutableListOf<FfiSearchBatch>()
        val listener = object : FfiSearchListener {
            override fun onBatch(batch: FfiSearchBatch) {
                batches += batch
            }
        }
        val requestId = comapsSearchStart("fuel", isCategory = true, maxResults = 10u, listener = listener)
        // The id must be non-zero, and the last batch must carry that same id and be marked final.
        assertNotEquals(0uL, requestId)
        assertEquals(requestId, batches.last().requestId)
        assertTrue(batches.last().isFinal)
    }

    @Test
    fun trackStoreHandleKeepsItsStateAcrossCalls() {
        // use closes the store when the block ends, even when an assertion throws.
        FfiTrackStore(timeoutS = 600uL, rangeKm = 50.0).use { store ->
            val station = FfiTrackStation("LA1ABC-9", 59.9, 10.7, "/", ">", "car", 1_700_000_000uL, "mobile")
            store.upsert(
                station.id, station.lat, station.lon, station.symbolTable, station.symbolCode, station.symbolKey,
                station.lastHeardUnix, station.comment,
            )
            // The upserted fields come back as an equal station, and the constructor's arguments
            // read back through later calls on the same handle.
            assertEquals(listOf(station), store.all())
            assertEquals(1u, store.len())
            assertEquals(600uL, store.timeoutS_s_VKNKU())
            assertEquals(50.0, store.rangeKm(), 0.0)
        }
    }
}
