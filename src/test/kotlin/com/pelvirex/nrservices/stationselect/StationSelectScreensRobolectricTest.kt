/*
 * Renders the route and single station-select screens under Robolectric, drives them by text and
 * checks what each hands back through its selection callback. start brings up a fresh SDK on a
 * RailDataServer and the global Koin context that koinViewModel reads, and stop removes both.
 * search waits for the full list, types a query, waits for the list to narrow and then clicks the
 * station. One test covers picking, swapping and confirming a route, then the Recent and Nearby
 * tabs; the other covers the location prompt and a saved favourite.
 */
package com.pelvirex.nrservices.stationselect

import androidx.compose.ui.test.ComposeUiTest
import androidx.compose.ui.test.ExperimentalTestApi
import androidx.compose.ui.test.hasSetTextAction
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performTextInput
import androidx.compose.ui.test.runComposeUiTest
import com.pelvirex.nrservices.KGX
import com.pelvirex.nrservices.PBO
import com.pelvirex.nrservices.TEST_TOKEN
import com.pelvirex.nrservices.common.FavouriteType
import com.pelvirex.nrservices.common.UserServiceType
import com.pelvirex.nrservices.sdk.NrServicesSDK
import com.pelvirex.nrservices.startSdk
import com.pelvirex.nrservices.stopSdk
import com.pelvirex.nrservices.ui.common.NRServicesTheme
import com.pelvirex.nrservices.ui.stationselect.compose.SingleStationSelectComposable
import com.pelvirex.nrservices.ui.stationselect.compose.StationsRouteSelectComposable
import com.pelvirex.nrservices.viewmodels.nrSdkViewModelsModule
import com.pelvirex.nrservices.viewmodels.search.LiveSearchStations
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.runBlocking
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.koin.compose.viewmodel.koinViewModel
import org.koin.core.context.startKoin
import org.koin.core.context.stopKoin
import org.robolectric.RobolectricTestRunner
import raildata.RailDataServer

@OptIn(ExperimentalTestApi::class)
@RunWith(RobolectricTestRunner::class)
class StationSelectScreensRobolectricTest {

    private val server = RailDataServer(TEST_TOKEN).start()
    private lateinit var sdk: NrServicesSDK

    @Before fun start() {
        sdk = startSdk(server)
        startKoin { modules(nrSdkViewModelsModule) }
    }

    @After fun stop() { stopKoin(); stopSdk(); server.close() }

    /**
     * waitUntil throws after 5 seconds, which fails the test.
     */
    private fun ComposeUiTest.awaitText(text: String) =
        waitUntil(timeoutMillis = 5000) { onAllNodesWithText(text).fetchSemanticsNodes().isNotEmpty() }

    /** Clicks on the UI thread, where navigation must run. */
    private fun ComposeUiTest.click(text: String) = runOnUiThread { onNodeWithText(text).performClick() }

    /** Types [text] into the picker's search field and clicks the station [name] in the list. */
    private fun ComposeUiTest.search(text: String, name: String) {
        // Peterborough is in the unfiltered list, so seeing it means the stations have loaded.
        awaitText("Peterborough")
        onNode(hasSetTextAction()).performTextInput(text)
        // Peterborough dropping out shows the filter has been applied. A query that still matches
        // Peterborough would time out here.
        waitUntil(timeoutMillis = 5000) { onAllNodesWithText("Peterborough").fetchSemanticsNodes().isEmpty() }
        click(name)
    }

    @Test
    fun routeSelectPicksSwapsAndConfirmsThenListsRecentAndNearbyStations() = runComposeUiTest {
        setDeviceLocation(51.95, -0.26) // by Hitchin
        // Set by the confirm button's callback and polled below.
        var picked: LiveSearchStations? = null
        setContent {
            NRServicesTheme {
                StationsRouteSelectComposable(
                    selectionContext = 0,
                    onNavRouteChanged = {},
                    locationPermissionGranted = true,
                    ctaText = "Show live services",
                    stationsUpdateText = null,
                    shouldShowLiveServicesInfoText = false,
                    title = "Live services",
                    searchableStationSelectViewModel = koinViewModel(),
                    onLiveSearchStationsSelected = { picked = it },
                )
            }
        }
        // click uses onNodeWithText, so each clicked text has to appear on exactly one node.
        click("Select origin station")
        search("cam", "Cambridge")
        awaitText("Cambridge (CBG)")
        click("Select destination station (optional)")
        search("KGX", "London Kings Cross")
        awaitText("London Kings Cross (KGX)")
        // The swap means the callback must receive origin KGX and destination CBG.
        click("Swap")
        click("Show live services")
        waitUntil(timeoutMillis = 5000) { picked != null }
        assertEquals(listOf("KGX", "CBG"), listOf(picked!!.origin?.crsCode, picked!!.destination?.crsCode))

        // Reopens the picker for the origin. Recent lists both earlier picks, and choosing Hitchin
        // from Nearby replaces the origin while Cambridge stays.
        click("London Kings Cross (KGX)")
        click("Recent")
        awaitText("Cambridge")
        onNodeWithText("London Kings Cross").assertExists()
        click("Nearby")
        awaitText("Hitchin")
        click("Hitchin")
        awaitText("Hitchin (HIT)")
        onNodeWithText("Cambridge (CBG)").assertExists()
    }

    @Test
    fun singleSelectPicksAFavouriteStationAndAsksForLocationAccess() = runComposeUiTest {
        // first() waits for the save's first result, so the KGX to PBO favourite exists before
        // rendering and appears under Favourites.
        runBlocking { sdk.saveFavourite(KGX, PBO, FavouriteType.USER, UserServiceType.DEPARTURES_TO_STATION).first() }
        var permissionAsked = false
        var picked: LiveSearchStations? = null
        setContent {
            NRServicesTheme {
                SingleStationSelectComposable(
                    selectionContext = 0,
                    onNavRouteChanged = {},
                    onLocationPermissions = { permissionAsked = true },
                    locationPermissionGranted = false,
                    ctaText = "Show station",
                    title = "Station",
                    searchableStationSelectViewModel = koinViewModel(),
                    onSingleSearchStationsSelected = { picked = it },
                )
            }
        }
        click("Select a station")
        // With locationPermissionGranted false, Nearby offers "Allow location access", and
        // clicking it must reach onLocationPermissions.
        click("Nearby")
        click("Allow location access")
        assertTrue(permissionAsked)
        click("Favourites")
        awaitText("Peterborough")
        click("Peterborough")
        awaitText("Peterborough (PBO)")
        click("Show station")
        waitUntil(timeoutMillis = 5000) { picked != null }
        // A single pick comes back with only the origin set.
        assertEquals(LiveSearchStations(origin = PBO), picked)
    }
}
