/*
 * Runs the journey planner in a desktop Compose window from a JUnit test under Robolectric, which
 * supplies the application context that initServicesSDK takes. The steps in run go in order: the
 * server starts so its port is known for APIConfig, the SDK is pointed at it, a global Koin is
 * started for koin.get(), and application then blocks until the window ends.
 */
package example

import androidx.compose.ui.unit.dp
import androidx.compose.ui.window.Window
import androidx.compose.ui.window.application
import androidx.compose.ui.window.rememberWindowState
import androidx.test.core.app.ApplicationProvider
import com.pelvirex.nrservices.shared.initServicesSDK
import com.pelvirex.nrservices.ui.common.NRServicesTheme
import com.pelvirex.nrservices.ui.journeyplanner.OjpApp
import com.pelvirex.nrservices.viewmodels.nrSdkViewModelsModule
import com.pelvirex.nrstations.common.APIConfig
import org.junit.Test
import org.junit.runner.RunWith
import org.koin.core.context.startKoin
import org.robolectric.RobolectricTestRunner
import raildata.RailDataServer

/**
 * The journey planner of the example host app in a desktop window, run under Robolectric:
 * `mvn -q test-compile exec:exec@window` starts it (an X display is needed, e.g. Xvfb).
 * Like a host, it starts the SDK against the rail-data stand-in, loads nrSdkViewModelsModule into
 * its own Koin and hands the view models to OjpApp. Closing the window ends it.
 */
@RunWith(RobolectricTestRunner::class)
class PlannerWindow {
    /**
     * use closes the server only after application returns, so it answers for the whole window
     * session.
     */
    @Test
    fun run() = RailDataServer(TOKEN).start().use { server ->
        initServicesSDK(
            ApplicationProvider.getApplicationContext(),
            apiConfig = APIConfig(serverUrl = server.url, serverToken = TOKEN),
        )
        val koin = startKoin { modules(nrSdkViewModelsModule) }.koin
        application {
            Window(
                onCloseRequest = ::exitApplication,
                title = "Journey planner",
                state = rememberWindowState(width = 480.dp, height = 800.dp),
            ) {
                NRServicesTheme {
                    // koin.get() takes each view model's type from its parameter; onBackPressed,
                    // like closing the window, calls exitApplication, which makes application
                    // return.
                    OjpApp(
                        onBackPressed = ::exitApplication,
                        onNavRouteChanged = { println("Screen: $it") },
                        onCheckJourneySubscription = { println("The journey planner was used today: a subscription opens it again") },
                        onLocationPermissions = { println("Location permission asked") },
                        locationPermissionGranted = false,
                        plannerViewModel = koin.get(),
                        plannerCacheViewModel = koin.get(),
                        searchableStationSelectViewModel = koin.get(),
                    )
                }
            }
        }
    }

    private companion object {
        /**
         * The server answers live requests with 401 unless their accessToken equals this.
         */
        const val TOKEN = "example-token"
    }
}
