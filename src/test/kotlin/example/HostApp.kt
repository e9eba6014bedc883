package example

import androidx.test.core.app.ApplicationProvider
import com.pelvirex.nrservices.sdk.NrServicesSDK
import com.pelvirex.nrservices.shared.Greeting
import com.pelvirex.nrservices.shared.initServicesSDK
import com.pelvirex.nrstations.common.APIConfig
import com.pelvirex.nrservices.common.ServiceRequestOptions
import com.pelvirex.nrservices.common.UserServiceType
import com.pelvirex.nrservices.sdk.ResultState
import com.pelvirex.nrservices.sdk.common.ServiceRequestor
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.runBlocking
import kotlinx.datetime.Instant
import kotlinx.datetime.TimeZone
import kotlinx.datetime.toLocalDateTime
import org.junit.Test
import raildata.RailDataServer
import org.junit.runner.JUnitCore
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import kotlin.system.exitProcess

/**
 * The example: a host app's part, run under Robolectric. `mvn -q test-compile exec:exec` starts it.
 */
@RunWith(RobolectricTestRunner::class)
class HostApp {
    @Test
    fun run() = RailDataServer(TOKEN).start().use { server ->
        runBlocking {
            val koinApp = initServicesSDK(
                ApplicationProvider.getApplicationContext(),
                apiConfig = APIConfig(serverUrl = server.url, serverToken = TOKEN),
            )
            val sdk = koinApp.koin.get<NrServicesSDK>()
            println(Greeting().greeting())
            println("Favourites: ${sdk.getAllFavourites()}")

            val requestor = ServiceRequestor("KGX", "CBG", UserServiceType.DEPARTURES_TO_STATION)
            val board = sdk.getServices(requestor, ServiceRequestOptions(numServices = 3)).first()
            check(board is ResultState.Success) { "departures: $board" }
            println("Next departures from ${board.data.departureLocation} to Cambridge:")
            board.data.allServices.forEach { println("  ${clock(it.basicServiceItem.serviceTime)} platform ${it.basicServiceItem.platform} ${it.basicServiceItem.status} (${it.serviceId})") }

            val serviceId = board.data.allServices.first().serviceId
            val details = sdk.getServiceDetails(UserServiceType.DEPARTURES_TO_STATION, serviceId).first()
            check(details is ResultState.Success) { "details: $details" }
            println("Calling points of $serviceId:")
            (details.data.previousCallingPoints.orEmpty() + details.data.subsequentCallingPoints.orEmpty()).flatten()
                .forEach { println("  ${clock(it.serviceTime.actual)} ${it.serviceLocation.locationName}") }
        }
    }

    private companion object {
        const val TOKEN = "example-token"

        fun clock(epochSeconds: Long?) = epochSeconds?.let {
            Instant.fromEpochSeconds(it).toLocalDateTime(TimeZone.of("Europe/London")).time.toString()
        } ?: "--:--"
    }
}

fun main() {
    val result = JUnitCore.runClasses(HostApp::class.java)
    result.failures.forEach { println(it.trace) }
    exitProcess(if (result.wasSuccessful()) 0 else 1)
}
