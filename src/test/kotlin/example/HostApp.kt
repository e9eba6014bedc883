/*
 * Runs the SDK from start to finish as a host app would. A RailDataServer is started,
 * initServicesSDK is pointed at its URL and token, and NrServicesSDK and KmpAnalytics are taken
 * from the returned Koin app. run then goes through live boards and service details, favourites,
 * the journey planner, and analytics, rating and location, printing each result. Every check
 * throws on a non-success result, which fails the test. main runs the class through JUnitCore and
 * turns the outcome into the process exit status.
 */
package example

import android.content.Context
import android.location.Location
import android.location.LocationManager
import androidx.test.core.app.ApplicationProvider
import com.google.firebase.FirebaseApp
import com.google.firebase.analytics.FirebaseAnalytics
import com.google.firebase.crashlytics.FirebaseCrashlytics
import com.pelvirex.nrservices.analytics.KmpAnalytics
import com.pelvirex.nrservices.common.FavouriteType
import com.pelvirex.nrservices.common.ServiceRequestOptions
import com.pelvirex.nrservices.common.SwappedRouteType
import com.pelvirex.nrservices.common.UserServiceType
import com.pelvirex.nrservices.domain.GeofenceEvent
import com.pelvirex.nrservices.sdk.NrServicesSDK
import com.pelvirex.nrservices.sdk.ResultState
import com.pelvirex.nrservices.sdk.common.ContextTimeRequest
import com.pelvirex.nrservices.sdk.common.OjpRequestor
import com.pelvirex.nrservices.sdk.common.ServiceRequestor
import com.pelvirex.nrservices.sdk.common.toPresentableArrivalTime
import com.pelvirex.nrservices.sdk.common.toPresentableDepartureTime
import com.pelvirex.nrservices.sdk.servicesSettings
import com.pelvirex.nrservices.shared.Greeting
import com.pelvirex.nrservices.shared.LocationService
import com.pelvirex.nrservices.shared.initServicesSDK
import com.pelvirex.nrservices.ui.apprating.AppRatingManager
import com.pelvirex.nrservices.ui.apprating.BlockRatingRequester
import com.pelvirex.nrstations.common.APIConfig
import com.pelvirex.nrstations.common.StationLocation
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.runBlocking
import kotlinx.datetime.Clock
import kotlinx.datetime.DatePeriod
import kotlinx.datetime.Instant
import kotlinx.datetime.atTime
import kotlinx.datetime.plus
import kotlinx.datetime.toInstant
import kotlinx.datetime.TimeZone
import kotlinx.datetime.toLocalDateTime
import org.junit.Test
import org.junit.runner.JUnitCore
import org.junit.runner.RunWith
import org.koin.core.Koin
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import raildata.RailDataServer
import java.io.IOException
import kotlin.system.exitProcess

/**
 * The example: a host app's part, run under Robolectric against the rail-data stand-in.
 * `mvn -q test-compile exec:exec` starts it.
 */
@RunWith(RobolectricTestRunner::class)
class HostApp {
    @Test
    fun run() = RailDataServer(TOKEN).start().use { server ->
        runBlocking {
            // The config carries the same TOKEN the server was started with. Later steps take
            // their objects from the returned Koin app.
            val koinApp = initServicesSDK(
                ApplicationProvider.getApplicationContext(),
                apiConfig = APIConfig(serverUrl = server.url, serverToken = TOKEN),
            )
            val sdk = koinApp.koin.get<NrServicesSDK>()
            println(Greeting().greeting())
            println("Favourites: ${sdk.getAllFavourites()}")
            liveServices(sdk)
            favourites(sdk)
            journeyPlanner(sdk)
            analyticsRatingAndLocation(koinApp.koin)
        }
    }

    private suspend fun liveServices(sdk: NrServicesSDK) {
        val requestor = ServiceRequestor("KGX", "CBG", UserServiceType.DEPARTURES_TO_STATION)
        // Takes the flow's first value; the check below fails unless that value is Success.
        val board = sdk.getServices(requestor, ServiceRequestOptions(numServices = 3)).first()
        check(board is ResultState.Success) { "departures: $board" }
        println("Next departures from ${board.data.departureLocation} to Cambridge:")
        // clock turns each epoch-second time into London time of day, or "--:--" when absent.
        board.data.allServices.forEach { println("  ${clock(it.basicServiceItem.serviceTime)} platform ${it.basicServiceItem.platform} ${it.basicServiceItem.status} (${it.serviceId})") }

        val serviceId = board.data.allServices.first().serviceId
        // Fetches details of the earliest departure listed above.
        val details = sdk.getServiceDetails(UserServiceType.DEPARTURES_TO_STATION, serviceId).first()
        check(details is ResultState.Success) { "details: $details" }
        // Both calling-point lists may be null and each is a list of lists. They are emptied where
        // missing, joined with earlier stops before later ones, and flattened.
        println("Calling points of $serviceId:")
        (details.data.previousCallingPoints.orEmpty() + details.data.subsequentCallingPoints.orEmpty()).flatten()
            .forEach { println("  ${clock(it.serviceTime.actual)} ${it.serviceLocation.locationName}") }
    }

    private suspend fun favourites(sdk: NrServicesSDK) {
        val kgx = StationLocation("London Kings Cross", "KGX", 51.5308, -0.1238)
        val cbg = StationLocation("Cambridge", "CBG", 52.1943, 0.1376)
        // Saves a route favourite and a board favourite with no destination.
        val route = sdk.saveFavourite(kgx, cbg, FavouriteType.USER, UserServiceType.DEPARTURES_TO_STATION).first()
        val board = sdk.saveFavourite(cbg, null, FavouriteType.USER, UserServiceType.ALL_DEPARTURES).first()
        // Swaps the board favourite by service and prints what swapRoute returns.
        println("Swapped: ${sdk.swapRoute(SwappedRouteType.SERVICE, board.favouriteId)}")
        // Reorders the two favourites; getAllFavourites below reads the order that results.
        sdk.swapFavourites(route.favouriteId, board.favouriteId)
        val favourites = sdk.getAllFavourites()
        println("Favourites in order: ${favourites.map { "${it.primaryLocation.crsCode} ${it.userServiceType} ${it.secondaryLocation?.crsCode ?: ""}" }}")
        // Two services per favourite, without forceRefresh.
        val options = ServiceRequestOptions(numServices = 2, forceRefresh = false)
        // The same request is made twice; only the printed label differs.
        listOf("live", "from the cache").forEach { source ->
            val services = sdk.getFavouriteServices(favourites, options).first()
            check(services is ResultState.Success) { "favourite services: $services" }
            println("Favourite services ($source): ${services.data.values.map { item -> item.allServices.map { it.serviceId } }}")
        }
        // Removes the last favourite in the new order.
        println("Removed: ${sdk.removeFavourite(favourites.last().favouriteId).first()}")
        println("Geofence at CBG: ${sdk.handleGeofenceTrigger(GeofenceEvent("CBG"))}")
    }

    private suspend fun journeyPlanner(sdk: NrServicesSDK) {
        val uk = TimeZone.of("Europe/London")
        // Takes the date after today in London and turns 09:00 local time on it into epoch
        // seconds. toInstant applies the offset in force that day, so on a summer date 09:00 BST
        // becomes 08:00 UTC.
        val tomorrow = Clock.System.now().toLocalDateTime(uk).date.plus(DatePeriod(days = 1))
        val search = OjpRequestor(
            id = 1,
            originStation = StationLocation("Cambridge", "CBG", 52.1943, 0.1376),
            destinationStation = StationLocation("Peterborough", "PBO", 52.5747, -0.2503),
            requestTime = tomorrow.atTime(9, 0).toInstant(uk).epochSeconds,
            timeRequestType = ContextTimeRequest.NONE,
        )
        // The check fails unless the plan is Success.
        val plan = sdk.getJourneyDetails(search).first()
        check(plan is ResultState.Success) { "plan: $plan" }
        println("Journeys from Cambridge to Peterborough after 09:00 tomorrow:")
        plan.data.journeyItems.forEach { journey ->
            println("  " + journey.journeyLegs.joinToString(" | ") {
                "${it.toPresentableDepartureTime()} ${it.boardingName} -> ${it.toPresentableArrivalTime()} ${it.alightName}, ${it.trainOperatorName}"
            })
        }
        // Saves the search and its first journey; first() throws if the plan holds no journeys.
        sdk.saveOjpRequest(search).first()
        sdk.saveOjpJourneyItem(plan.data.journeyItems.first()).first()
        println("Saved searches: ${sdk.getAllCachedRequestItems().first()}")
        println("Saved journeys: ${sdk.getAllCachedJourneyItems().first()}")
        // Removes both by id, the search by its id of 1.
        println("Removed: ${sdk.removeOjpRequest(search.id).first()} ${sdk.removeJourneyItem(plan.data.journeyItems.first().id).first()}")
    }

    private suspend fun analyticsRatingAndLocation(koin: Koin) {
        val context = ApplicationProvider.getApplicationContext<Context>()
        // Firebase must be initialised before the FirebaseAnalytics or FirebaseCrashlytics
        // instances are fetched.
        FirebaseApp.initializeApp(context)
        val analytics = koin.get<KmpAnalytics>()
        analytics.trackScreen("dashboard")
        analytics.trackError("planner_error", IOException("timeout"), mapOf("crs" to "KGX"))
        // Prints the last two logged events, one for each tracking call above, with each Bundle's
        // keys mapped to their values.
        FirebaseAnalytics.getInstance(context).loggedEvents.takeLast(2)
            .forEach { (name, params) -> println("Analytics event: $name ${params?.keySet()?.associateWith { params.get(it) }}") }
        val crashlytics = FirebaseCrashlytics.getInstance()
        // Prints the latest recorded exception, the latest log line and the custom keys.
        println("Crash report: ${crashlytics.recordedExceptions.last()} log=${crashlytics.logs.last()} keys=${crashlytics.customKeys}")

        // Sets the first launch eight days back: 8 × 86,400,000 = 691,200,000 ms before now.
        servicesSettings.appRatingFirstLaunchTime = System.currentTimeMillis() - 8 * DAY_MILLIS
        var prompts = 0
        // The app version is given as "1.0", and each rating request only counts up prompts, so
        // the output shows when the manager asks.
        val rating = AppRatingManager(servicesSettings, { "1.0" }, BlockRatingRequester { prompts++ })
        // Each of five launches is tracked before asking, so the output shows after which launch
        // the first prompt comes.
        repeat(5) { launch ->
            rating.trackAppLaunch()
            rating.askForRatingIfNeeded()
            println("Launch ${launch + 1}: rating prompts so far $prompts")
        }
        // Asks once more with no new launch, to show whether the manager prompts again.
        rating.askForRatingIfNeeded()
        println("Asked again: rating prompts $prompts")

        val locationManager = context.getSystemService(Context.LOCATION_SERVICE) as LocationManager
        // Robolectric's shadow gives the GPS provider a last known position near Kings Cross
        // before LocationService is asked.
        shadowOf(locationManager).setLastKnownLocation(LocationManager.GPS_PROVIDER,
            Location(LocationManager.GPS_PROVIDER).apply { latitude = 51.5320; longitude = -0.1233 })
        println("Current location: ${LocationService().getCurrentLocation()}")
    }

    private companion object {
        /**
         * The server and APIConfig must both get this value.
         */
        const val TOKEN = "example-token"
        /**
         * 24 × 60 × 60 × 1000 = 86,400,000 ms.
         */
        const val DAY_MILLIS = 24 * 60 * 60 * 1000L

        /**
         * Converts epoch seconds to London time of day. LocalTime prints "09:00" when seconds are
         * zero and "09:00:30" otherwise; null gives "--:--".
         */
        fun clock(epochSeconds: Long?) = epochSeconds?.let {
            Instant.fromEpochSeconds(it).toLocalDateTime(TimeZone.of("Europe/London")).time.toString()
        } ?: "--:--"
    }
}

fun main() {
    // Runs HostApp as a JUnit class without a build tool's test runner.
    val result = JUnitCore.runClasses(HostApp::class.java)
    result.failures.forEach { println(it.trace) }
    // The exit status is 0 only if every test passed, so a caller can check the outcome.
    exitProcess(if (result.wasSuccessful()) 0 else 1)
}
