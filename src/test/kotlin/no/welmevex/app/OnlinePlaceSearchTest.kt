/*
 * Runs OnlinePlaceSearch against a local StubServer that answers from a three-node OSM file in a
 * temporary directory. Before each test, setUp writes the map, starts the server, resets the
 * limiter, enables search and points its base URL at the server's port; tearDown stops the server
 * and deletes the directory. The tests cover parsing of search and reverse results, the gates on
 * sending a request, the limiter under a burst, and the splitting of a country after a comma.
 */
package no.welmevex.app

import org.robolectric.RuntimeEnvironment
import android.content.Context
import java.io.File
import java.nio.file.Files
import kotlinx.coroutines.async
import kotlinx.coroutines.runBlocking
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import stubs.server.StubServer

/** The online place search against the stand-in server, which answers from a small OSM XML map. */
@RunWith(RobolectricTestRunner::class)
class OnlinePlaceSearchTest {
    private val context: Context = RuntimeEnvironment.getApplication()
    private val dir: File = Files.createTempDirectory("osm").toFile()
    private lateinit var server: StubServer

    @Before
    fun setUp() {
        File(dir, "oslo.osm").writeText(OSM)
        server = StubServer(dir, 0).start()
        // The limiter's recorded requests would otherwise include earlier tests' calls and upset
        // the count checked in the burst test.
        OnlinePlaceSearch.limiter.resetForTests()
        OnlinePlaceSearch.setEnabled(context, true)
        OnlinePlaceSearch.setBaseUrl(context, "http://127.0.0.1:${server.port}/")
    }

    @After
    fun tearDown() {
        server.stop()
        dir.deleteRecursively()
    }

    @Test
    fun searchAndReverseParseTheServersPlaces() = runBlocking {
        // The final true is the submitted case; the same call with false returns nothing, as
        // checked below.
        val hits = OnlinePlaceSearch.search(context, "Oslo, Norway", limit = 20, enrichGeocodes = false, true)
        // Bergen is not a hit. Oslo S's kind joins its railway tag and value, and its address tags
        // give subArea (street plus house number) and municipality.
        assertEquals(listOf("Oslo", "Oslo S"), hits.map { it.name })
        assertEquals("railway:station", hits[1].kind)
        assertEquals("Jernbanetorget 1", hits[1].subArea)
        assertEquals("Oslo", hits[1].municipality)
        // 60.39, 5.32 lies next to the Bergen node at 60.3913, 5.3221.
        assertEquals("Bergen", reverseOnlinePlace(context, 60.39, 5.32)?.name)
        // Not sent while typing, nor when the user has it off.
        assertTrue(OnlinePlaceSearch.search(context, "Bergen", 20, false, false).isEmpty())
        OnlinePlaceSearch.setEnabled(context, false)
        // With search disabled, reverse lookup gives null.
        assertNull(reverseOnlinePlace(context, 60.39, 5.32))
    }

    @Test
    fun limiterLetsOneRequestASecondAndDropsTheOneABurstReplaces() = runBlocking {
        // The three searches are started together in the runBlocking scope, so they arrive as one
        // burst.
        val burst = listOf("Oslo", "Bergen", "Oslo S").map { q ->
            async { OnlinePlaceSearch.search(context, q, 20, false, true).map { it.name } }
        }.map { it.await() }
        // Oslo goes through, Bergen gets nothing because Oslo S replaces it while waiting, and
        // Oslo S is sent later; only those two requests are recorded.
        assertEquals(listOf(listOf("Oslo", "Oslo S"), emptyList(), listOf("Oslo S")), burst)
        assertEquals(2, OnlinePlaceSearch.limiter.recordedRequests().size)
    }

    @Test
    fun countryQualifiedQuerySplits() {
        // Surrounding spaces are trimmed and Norway becomes "no"; with no comma there is no
        // country; a bare country name leaves an empty query that keeps its country code.
        assertEquals(CountryQualifiedQuery("Oslo", "no"), splitCountryQualifiedQuery(" Oslo, Norway "))
        assertEquals(CountryQualifiedQuery("Ål", null), splitCountryQualifiedQuery("Ål"))
        assertEquals(CountryQualifiedQuery("", "se"), splitCountryQualifiedQuery("Sweden"))
    }

    private companion object {
        const val OSM = """<?xml version="1.0" encoding="UTF-8"?>
<osm version="0.6">
  <node id="1" lat="59.9139" lon="10.7522"><tag k="name" v="Oslo"/><tag k="place" v="city"/></node>
  <node id="2" lat="59.9111" lon="10.7528"><tag k="name" v="Oslo S"/><tag k="railway" v="station"/>
    <tag k="addr:street" v="Jernbanetorget"/><tag k="addr:housenumber" v="1"/><tag k="addr:city" v="Oslo"/></node>
  <node id="3" lat="60.3913" lon="5.3221"><tag k="name" v="Bergen"/><tag k="place" v="city"/></node>
</osm>"""
    }
}
