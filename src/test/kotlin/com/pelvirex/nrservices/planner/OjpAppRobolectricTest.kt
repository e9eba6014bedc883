/*
 * Drives the whole journey-planner Compose UI under Robolectric against a RailDataServer and
 * checks what the screens show against answers taken straight from the SDK. Each test gets a fresh
 * server, a fresh SDK and a global Koin context in start, and stop removes them. The helpers wrap
 * the compose test API: await polls the semantics tree for text, click runs on the UI thread and
 * then waits for idle, scrollAndClick brings rows below the window into view, and pickStation
 * walks the station picker. The single test records every route passed to onNavRouteChanged and
 * ends by comparing the whole navigation sequence.
 */
package com.pelvirex.nrservices.planner

import androidx.compose.ui.test.ComposeUiTest
import androidx.compose.ui.test.ExperimentalTestApi
import androidx.compose.ui.test.SemanticsNodeInteraction
import androidx.compose.ui.test.hasAnyDescendant
import androidx.compose.ui.test.hasAnySibling
import androidx.compose.ui.test.hasClickAction
import androidx.compose.ui.test.hasSetTextAction
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onNodeWithContentDescription
import androidx.compose.ui.test.onLast
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performScrollToNode
import androidx.compose.ui.test.performTextInput
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.hasScrollToIndexAction
import androidx.compose.ui.test.runComposeUiTest
import com.pelvirex.nrservices.TEST_TOKEN
import com.pelvirex.nrservices.common.OjpTimeOption
import com.pelvirex.nrservices.sdk.NrServicesSDK
import com.pelvirex.nrservices.sdk.common.ContextTimeRequest
import com.pelvirex.nrservices.sdk.common.OjpRequestor
import com.pelvirex.nrservices.sdk.common.PlannerEnquiryType
import com.pelvirex.nrservices.sdk.common.toPresentableArrivalTime
import com.pelvirex.nrservices.sdk.common.toPresentableDepartureTime
import com.pelvirex.nrservices.startSdk
import com.pelvirex.nrservices.stopSdk
import com.pelvirex.nrservices.success
import com.pelvirex.nrservices.ui.common.NRServicesTheme
import com.pelvirex.nrservices.ui.journeyplanner.OjpApp
import com.pelvirex.nrservices.viewmodels.nrSdkViewModelsModule
import com.pelvirex.nrservices.viewmodels.planner.PlannerViewModel
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.koin.core.context.startKoin
import org.koin.core.context.stopKoin
import org.koin.mp.KoinPlatform
import org.robolectric.RobolectricTestRunner
import raildata.RailDataServer

@OptIn(ExperimentalTestApi::class)
@RunWith(RobolectricTestRunner::class)
class OjpAppRobolectricTest {

    /**
     * Built when the test instance is created, and JUnit creates one instance per test method, so
     * each test has its own server, closed in stop.
     */
    private val server = RailDataServer(TEST_TOKEN).start()
    private lateinit var sdk: NrServicesSDK

    @Before fun start() {
        // runCatching also absorbs the failure when no SDK is running, so start works in a clean
        // process as well.
        runCatching { stopSdk() } // an SDK left running by an earlier test class
        sdk = startSdk(server)
        // startKoin registers the global context that KoinPlatform.getKoin() reads in the test. It
        // fails if a context is already started, so stop has to call stopKoin.
        startKoin { modules(nrSdkViewModelsModule) }
    }

    /**
     * Undoes start in reverse order: Koin first, then the SDK, then the server.
     */
    @After fun stop() { stopKoin(); stopSdk(); server.close() }

    /**
     * Succeeds once any node shows the text, or contains it when substring is true. waitUntil
     * throws after 20 seconds, which fails the test.
     */
    private fun ComposeUiTest.await(text: String, substring: Boolean = false) = waitUntil(timeoutMillis = 20_000) {
        onAllNodesWithText(text, substring = substring).fetchSemanticsNodes().isNotEmpty()
    }

    /** Clicks on the UI thread, where navigation has to run. */
    private fun ComposeUiTest.click(node: SemanticsNodeInteraction) {
        // waitForIdle lets recomposition and any navigation settle, so the next lookup sees the
        // new screen.
        runOnUiThread { node.performClick() }
        waitForIdle()
    }

    /**
     * Takes the first match, so a text shown on several nodes does not fail the way onNodeWithText
     * would, which needs exactly one.
     */
    private fun ComposeUiTest.click(text: String) = click(onAllNodesWithText(text)[0])

    /** Scrolls the screen's list to [text] (it may lie below the window) and clicks it. */
    private fun ComposeUiTest.scrollAndClick(text: String) {
        // Needs exactly one scrollable list on screen, because onNode fails when no node or
        // several nodes have a scroll-to-index action.
        onNode(hasScrollToIndexAction()).performScrollToNode(hasText(text))
        click(text)
    }

    /**
     * The search field holding the typed name also matches that name, so the last match is clicked
     * to get the list row. The final wait for "name (" confirms the station is shown with its code
     * in brackets.
     */
    private fun ComposeUiTest.pickStation(name: String) {
        scrollAndClick("Choose a station")
        onNode(hasSetTextAction()).performTextInput(name)
        await(name)
        click(onAllNodesWithText(name).onLast())
        await("$name (", substring = true)
    }

    @Test
    fun plannerPlansAJourneyOpensItsCallingPointsSavesItAndGatesTheNextOpening() = runComposeUiTest {
        // Only the bare route name is kept. For a route such as "a.b.SelectStation/x?y", the two
        // substringBefore calls give "a.b.SelectStation" and substringAfterLast gives
        // "SelectStation".
        val routes = mutableListOf<String>()
        // The test expects exactly one call, made when an alternative is opened, and no more after
        // a saved journey is opened.
        var subscriptionChecks = 0
        val koin = KoinPlatform.getKoin()
        // The same instance goes to OjpApp, so the test can read plannedOjpRequest,
        // plannedStations and plannedOptions as the screen changes them.
        val plannerViewModel = koin.get<PlannerViewModel>()
        setContent {
            NRServicesTheme {
                OjpApp(
                    onNavRouteChanged = { routes += it.substringBefore('/').substringBefore('?').substringAfterLast('.') },
                    onCheckJourneySubscription = { subscriptionChecks++ },
                    locationPermissionGranted = false,
                    plannerViewModel = plannerViewModel,
                    plannerCacheViewModel = koin.get(),
                    searchableStationSelectViewModel = koin.get(),
                )
            }
        }
        // The empty saved-searches text shows that the first screen has rendered before any input.
        await("No saved searches")
        pickStation("London Kings Cross")
        pickStation("Peterborough")

        // Tomorrow's first trains: the timetable's, as the SDK plans them.
        scrollAndClick("First Service")
        scrollAndClick("Tomorrow")
        // The expected rows come from the SDK, using the same stations, tomorrow and FIRST_SERVICE
        // that the screen has just selected.
        val planned = success {
            sdk.getJourneyDetails(OjpRequestor(1, KGX, PBO, requestTime = tomorrowAt(12), timeOption = OjpTimeOption.FIRST_SERVICE, timeRequestType = ContextTimeRequest.TOMORROW))
        }.journeyItems
        val rows = planned.map { "${it.toPresentableDepartureTime()} → ${it.toPresentableArrivalTime()}" }
        // Pins the first train to 05:15, and savedJourney reuses this time later.
        assertEquals("05:15", planned.first().toPresentableDepartureTime())
        scrollAndClick("Plan journey")
        await(rows.first())
        // Every planned row must be on screen. assertExists also fails if one text appears on two
        // nodes, so two trains with identical times would fail here.
        rows.forEach { onNodeWithText(it).assertExists() }

        // The search is kept among the saved searches.
        click(onNodeWithContentDescription("Favourite"))
        // The favourite is confirmed through the SDK cache: the wait ends once a cached request
        // item exists.
        waitUntil(timeoutMillis = 20_000) { success { sdk.getAllCachedRequestItems() }.isNotEmpty() }

        // The first opening of the day passes the planner gate; the train leg shows its stops.
        await(rows.first())
        // This is the first opening of the day, so it must not reach onCheckJourneySubscription.
        // The count is checked after the alternatives step.
        click(rows.first())
        await("Platform 1", substring = true)
        // Clicking the leg's boarding station opens its calling points. Hitchin lies mid-route, so
        // waiting for it shows the list has loaded.
        click("London Kings Cross")
        await("Hitchin")
        listOf("Finsbury Park", "Stevenage", "Peterborough").forEach { onNodeWithText(it).assertExists() }
        back("Calling points")

        // Saved from the journey screen, found among the saved journeys.
        await("Journey")
        click(onNodeWithContentDescription("Favourite"))
        // The journey-screen favourite is confirmed by a cached journey item existing.
        waitUntil(timeoutMillis = 20_000) { success { sdk.getAllCachedJourneyItems() }.isNotEmpty() }
        back("Journey")
        await("Check alternatives")

        // Alternatives of the search; a second opening the same day goes to the subscription check.
        click("Check alternatives")
        await("Alternative Routes")
        // Replans the request the view model stored, switched to DEPART_AFTER with no context time
        // and the CHECK_ALTERNATIVES enquiry. The !! requires that planning already set
        // plannedOjpRequest.
        val alternatives = success {
            sdk.getJourneyDetails(plannerViewModel.plannedOjpRequest.value!!.copy(
                timeOption = OjpTimeOption.DEPART_AFTER, timeRequestType = ContextTimeRequest.NONE, enquiryType = PlannerEnquiryType.CHECK_ALTERNATIVES))
        }.journeyItems.map { "${it.toPresentableDepartureTime()} → ${it.toPresentableArrivalTime()}" }
        await(alternatives.first())
        alternatives.forEach { onNodeWithText(it).assertExists() }
        click(alternatives.first())
        // This is the second opening that day, so it calls the subscription check once and leaves
        // the Alternative Routes screen in place.
        assertEquals(1, subscriptionChecks)
        onNodeWithText("Alternative Routes").assertExists()
        back("Alternative Routes")
        back("Journey Details")

        await("London Kings Cross to Peterborough")
        // Built from the first planned train, for example "05:15 London Kings Cross to 06:05
        // Peterborough" if it arrived at 06:05.
        val savedJourney = "05:15 London Kings Cross to ${planned.first().toPresentableArrivalTime()} Peterborough"
        onNodeWithText(savedJourney).assertExists()
        // Swapping reverses the planner's pair, so the origin becomes PBO. Clicking the saved
        // search then restores KGX and its FIRST_SERVICE option.
        click("Swap stations")
        assertEquals("PBO", plannerViewModel.plannedStations.value.origin?.crsCode)
        click("London Kings Cross to Peterborough")
        assertEquals("KGX", plannerViewModel.plannedStations.value.origin?.crsCode)
        assertEquals(OjpTimeOption.FIRST_SERVICE, plannerViewModel.plannedOptions.value.timeOption)

        // A saved journey opens without the gate.
        scrollAndClick(savedJourney)
        await("Journey")
        onNodeWithText("London Kings Cross to Peterborough").assertExists()
        assertEquals(1, subscriptionChecks)
        // Each station pick adds Planner, SelectStation and Planner again, and each back step adds
        // the screen it returns to. The two SingleJourney entries are the planned result and the
        // saved journey.
        assertEquals(
            listOf("Planner", "SelectStation", "Planner", "SelectStation", "Planner", "JourneyDetails", "SingleJourney", "PlannerTrainNav",
                "SingleJourney", "JourneyDetails", "JourneyNavAlternative", "JourneyDetails", "Planner", "SingleJourney"),
            routes,
        )
    }

    /**
     * Matches the clickable node that sits beside a node containing the screen's title, which is
     * the top bar's back control. It fails if several nodes match.
     */
    private fun ComposeUiTest.back(title: String) =
        click(onNode(hasClickAction() and hasAnySibling(hasAnyDescendant(hasText(title)))))
}
