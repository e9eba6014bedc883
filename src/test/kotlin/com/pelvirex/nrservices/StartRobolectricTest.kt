/*
 * Starts the SDK through initServicesSDK with logging off and no outer DI context. It then checks
 * what the resulting Koin application provides: one shared NrServicesSDK, the stations SDK, the
 * same ServicesSettings that the servicesSettings accessor returns, and the configured server URL
 * as a property. A fresh start has no favourites.
 */
package com.pelvirex.nrservices

import androidx.test.core.app.ApplicationProvider
import com.pelvirex.nrservices.cache.ServicesSettings
import com.pelvirex.nrservices.sdk.NrServicesSDK
import com.pelvirex.nrservices.sdk.servicesSettings
import com.pelvirex.nrservices.shared.Greeting
import com.pelvirex.nrservices.shared.initServicesSDK
import com.pelvirex.nrstations.common.APIConfig
import com.pelvirex.nrstations.sdk.NrStationsSDK
import kotlinx.coroutines.runBlocking
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertSame
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class StartRobolectricTest {

    @After
    fun stop() = stopSdk()

    @Test
    fun initServicesSdkBuildsTheSdkAndItsModules() {
        val koinApp = initServicesSDK(
            ApplicationProvider.getApplicationContext(),
            enableLogging = false,
            sdkDiContext = null,
            apiConfig = APIConfig(serverUrl = "http://localhost:1", serverToken = "t"),
        )
        val koin = koinApp.koin
        val sdk = koin.get<NrServicesSDK>()
        assertSame(sdk, koin.get<NrServicesSDK>())
        // Resolving NrStationsSDK only checks that the modules can build it.
        koin.get<NrStationsSDK>()
        assertSame(koin.get<ServicesSettings>(), servicesSettings)
        assertEquals("http://localhost:1", koin.getProperty<String>("SERVER_URL"))
        // Greeting's text includes the Android API level that Robolectric runs the test at.
        assertEquals("Hello, Android 35!", Greeting().greeting())
        assertTrue(runBlocking { sdk.getAllFavourites() }.isEmpty())
    }
}
