/*
 * Shows one of the SDK's station-select screens in a desktop window from a Robolectric test, and
 * holds main, which picks and runs a window test through JUnitCore. main stores the chosen screen
 * in a system property that run reads back, so the property must be set before the test starts.
 * run starts the rail-data server, the SDK and a global Koin, and sets a last known GPS location.
 * It then blocks until the window closes and stops Koin before the server is closed, and main
 * turns the JUnit result into the exit code.
 */
package example

import android.content.Context
import android.location.Location
import android.location.LocationManager
import androidx.compose.ui.unit.dp
import androidx.compose.ui.window.Window
import androidx.compose.ui.window.awaitApplication
import androidx.compose.ui.window.rememberWindowState
import androidx.test.core.app.ApplicationProvider
import com.pelvirex.nrservices.sdk.servicesSettings
import com.pelvirex.nrservices.shared.initServicesSDK
import com.pelvirex.nrservices.ui.common.NRServicesTheme
import com.pelvirex.nrservices.ui.stationselect.compose.SingleStationSelectComposable
import com.pelvirex.nrservices.ui.stationselect.compose.StationsRouteSelectComposable
import com.pelvirex.nrservices.viewmodels.nrSdkViewModelsModule
import com.pelvirex.nrservices.viewmodels.search.LiveSearchStations
import com.pelvirex.nrstations.common.APIConfig
import kotlinx.coroutines.runBlocking
import org.junit.Test
import org.junit.runner.JUnitCore
import org.junit.runner.RunWith
import org.koin.compose.viewmodel.koinViewModel
import org.koin.core.context.startKoin
import org.koin.core.context.stopKoin
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import raildata.RailDataServer
import kotlin.system.exitProcess

/**
 * The station-select example: a host app shows StationsRouteSelectComposable ("route")
 * or SingleStationSelectComposable ("single") in a desktop window, with the SDK started under
 * Robolectric against the rail-data stand-in and nrSdkViewModelsModule loaded into the host's Koin.
 * `mvn -q test-compile exec:exec@window -Dscreen=single` starts it (needs a display); the
 * landing screen's back arrow, like closing the window, ends it.
 */
@RunWith(RobolectricTestRunner::class)
class StationSelectWindow {
    @Test
    fun run() = RailDataServer(TOKEN).start().use { server ->
        val context = ApplicationProvider.getApplicationContext<Context>()
        initServicesSDK(context, apiConfig = APIConfig(serverUrl = server.url, serverToken = TOKEN))
        // The device stand-in's location, for the nearby tab: by Stevenage station.
        val manager = context.getSystemService(Context.LOCATION_SERVICE) as LocationManager
        // Robolectric's LocationManager shadow keeps this fix. The fused-location client in this
        // program reports the newest last known location by time, so it gives this fix while no
        // other provider holds one.
        shadowOf(manager).setLastKnownLocation(
            LocationManager.GPS_PROVIDER,
            Location(LocationManager.GPS_PROVIDER).apply { latitude = 51.9030; longitude = -0.2060; time = 1 },
        )
        // The host's own Koin application, with the SDK's view models.
        startKoin { modules(nrSdkViewModelsModule) }
        // Only "single" picks the single-station screen; "route", an empty string or an unset
        // property (null) gives the route screen.
        val single = System.getProperty(MODE_PROPERTY) == "single"
        // Origin and destination are nullable, so a missing one prints null for both its name and
        // CRS code.
        val onSelected: (LiveSearchStations) -> Unit = {
            println("Selected: ${it.origin?.stationName} (${it.origin?.crsCode}) -> ${it.destination?.stationName} (${it.destination?.crsCode})")
        }
        // awaitApplication suspends until the application exits, so runBlocking holds the test
        // thread here and stopKoin runs only after the window is gone.
        runBlocking {
            awaitApplication {
                Window(
                    onCloseRequest = ::exitApplication,
                    title = if (single) "Single station select" else "Route select",
                    state = rememberWindowState(width = 420.dp, height = 720.dp),
                ) {
                    NRServicesTheme {
                        if (single) {
                            // koinViewModel() resolves the view model from the global Koin started
                            // above, with its type taken from the parameter.
                            SingleStationSelectComposable(
                                selectionContext = 0,
                                onBackPressed = ::exitApplication,
                                onNavRouteChanged = { println("Route: $it") },
                                locationPermissionGranted = true,
                                ctaText = "Show departures",
                                title = "Choose a station",
                                searchableStationSelectViewModel = koinViewModel(),
                                onSingleSearchStationsSelected = onSelected,
                            )
                        } else {
                            StationsRouteSelectComposable(
                                selectionContext = 0,
                                onBackPressed = ::exitApplication,
                                onNavRouteChanged = { println("Route: $it") },
                                locationPermissionGranted = true,
                                ctaText = "Show live services",
                                stationsUpdateText = servicesSettings.stationsVersionUpdateText,
                                shouldShowLiveServicesInfoText = servicesSettings.shouldShowLiveServicesInfoText,
                                title = "Live services",
                                searchableStationSelectViewModel = koinViewModel(),
                                onLiveSearchStationsSelected = onSelected,
                            )
                        }
                    }
                }
            }
        }
        // Clears the global Koin, since startKoin throws when one is already started in the
        // process.
        stopKoin()
    }

    companion object {
        const val TOKEN = "example-token"
        /**
         * Public so the top-level main can set the property that run reads.
         */
        const val MODE_PROPERTY = "example.stationselect"
    }
}

/**
 * The window example: the first argument chooses the screen, "route" or "single" for the station
 * select, anything else for the journey planner (PlannerWindow).
 */
fun main(args: Array<String>) {
    // No argument becomes an empty string, which selects the journey planner.
    val screen = args.firstOrNull().orEmpty()
    System.setProperty(StationSelectWindow.MODE_PROPERTY, screen)
    // Robolectric sets java.awt.headless; AWT reads it once, so it is settled here for the window.
    System.setProperty("java.awt.headless", "false")
    // Throws IllegalStateException before any test runs when AWT still finds no display.
    check(!java.awt.GraphicsEnvironment.isHeadless()) { "no display: set DISPLAY" }
    val window = if (screen == "route" || screen == "single") StationSelectWindow::class.java else PlannerWindow::class.java
    // Returns only after the window closes, as run blocks until then; runClasses gathers test
    // failures into the result instead of throwing them.
    val result = JUnitCore.runClasses(window)
    result.failures.forEach { println(it.trace) }
    // Exits with 0 if the test passed and 1 otherwise, ending the JVM whatever threads remain.
    exitProcess(if (result.wasSuccessful()) 0 else 1)
}
