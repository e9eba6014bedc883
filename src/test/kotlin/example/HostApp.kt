package example

import androidx.test.core.app.ApplicationProvider
import com.pelvirex.nrservices.sdk.NrServicesSDK
import com.pelvirex.nrservices.shared.Greeting
import com.pelvirex.nrservices.shared.initServicesSDK
import com.pelvirex.nrstations.common.APIConfig
import kotlinx.coroutines.runBlocking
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
        }
    }

    private companion object {
        const val TOKEN = "example-token"
    }
}

fun main() {
    val result = JUnitCore.runClasses(HostApp::class.java)
    result.failures.forEach { println(it.trace) }
    exitProcess(if (result.wasSuccessful()) 0 else 1)
}
