/*
 * Checks small pieces under Robolectric: the planner location-permission flag follows its latest
 * update, a Koin module from apiKeyModule hands out one shared ApiKeyProvider whose key can be
 * replaced, journeyDetailsErrorCopy maps HTTP statuses to a title and an action, and
 * LocationService reads the device's last known location. Only the location test needs the SDK. It
 * starts the SDK against a RailDataServer and always stops it in finally, so the next test can
 * start its own.
 */
package com.pelvirex.nrservices

import android.content.Context
import android.location.Location
import android.location.LocationManager
import androidx.test.core.app.ApplicationProvider
import com.pelvirex.nrservices.permissions.PlannerPermissionState
import com.pelvirex.nrservices.permissions.updatePlannerLocationGranted
import com.pelvirex.nrservices.security.ApiKeyProvider
import com.pelvirex.nrservices.security.apiKeyModule
import com.pelvirex.nrservices.shared.LocationData
import com.pelvirex.nrservices.shared.LocationService
import com.pelvirex.nrservices.ui.journeyplanner.journeydetails.journeyDetailsErrorCopy
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertSame
import org.junit.Assert.assertThrows
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.koin.dsl.koinApplication
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import raildata.RailDataServer

@RunWith(RobolectricTestRunner::class)
class PiecesRobolectricTest {

    @Test
    fun plannerLocationPermissionFollowsTheLastUpdate() {
        // PlannerPermissionState is reached without an instance, so its flag may carry over from
        // another test; setting true and then false shows that the last update wins whatever the
        // starting value.
        updatePlannerLocationGranted(true)
        assertTrue(PlannerPermissionState.locationPermissionGranted.value)
        updatePlannerLocationGranted(false)
        assertFalse(PlannerPermissionState.locationPermissionGranted.value)
    }

    @Test
    fun apiKeyModuleSharesOneProviderStartingFromTheInitialKey() {
        // An isolated koinApplication is built here and never started globally, so it stays apart
        // from the SDK's Koin application that other tests start and stop.
        val koin = koinApplication { modules(apiKeyModule("key-1")) }.koin
        val provider = koin.get<ApiKeyProvider>()
        assertEquals("key-1", provider.get())
        // The key is set through one reference and read through a second get, which shows that the
        // module binds ApiKeyProvider as one shared instance rather than a new one per lookup.
        provider.set("key-2")
        assertSame(provider, koin.get<ApiKeyProvider>())
        assertEquals("key-2", koin.get<ApiKeyProvider>().get())
        // With a null initial key the provider reports null instead of failing.
        assertNull(koinApplication { modules(apiKeyModule(null)) }.koin.get<ApiKeyProvider>().get())
    }

    @Test
    fun journeyDetailsErrorsGetCopyByStatus() {
        // 404 and 400 send the user back to change the search, while 504 offers a retry.
        assertEquals("No services available" to "Change search", journeyDetailsErrorCopy(404).let { it.title to it.actionText })
        assertEquals("Check your journey details" to "Change search", journeyDetailsErrorCopy(400).let { it.title to it.actionText })
        assertEquals("Taking too long" to "Try again", journeyDetailsErrorCopy(504).let { it.title to it.actionText })
        // 502 and 503 get identical copy, titled Service unavailable.
        assertEquals(journeyDetailsErrorCopy(502), journeyDetailsErrorCopy(503))
        assertEquals("Service unavailable", journeyDetailsErrorCopy(503).title)
        // 500 gets the same copy as a null status: the generic Error title with a Back action.
        assertEquals(journeyDetailsErrorCopy(null), journeyDetailsErrorCopy(500))
        assertEquals("Error" to "Back", journeyDetailsErrorCopy(null).let { it.title to it.actionText })
    }

    @Test
    fun currentLocationIsTheDevicesLastKnownOneAndFailsWithoutOne() = RailDataServer(TEST_TOKEN).start().use { server ->
        startSdk(server)
        try {
            val service = LocationService()
            // No last known location has been set yet, so getCurrentLocation throws with this
            // message instead of returning a value.
            val error = assertThrows(Exception::class.java) { runBlocking { service.getCurrentLocation() } }
            assertEquals("Unable to get current location", error.message)

            val context: Context = ApplicationProvider.getApplicationContext()
            val manager = context.getSystemService(Context.LOCATION_SERVICE) as LocationManager
            // Only latitude and longitude come back in LocationData; the provider and time are not
            // part of the result.
            val kingsCross = Location(LocationManager.GPS_PROVIDER).apply { latitude = 51.5320; longitude = -0.1233; time = 1 }
            // Robolectric's shadow plants the last known GPS fix that the service then reads.
            shadowOf(manager).setLastKnownLocation(LocationManager.GPS_PROVIDER, kingsCross)
            assertEquals(LocationData(latitude = 51.5320, longitude = -0.1233), runBlocking { service.getCurrentLocation() })
        } finally {
            // Stopping in finally closes the SDK's Koin application even when an assertion fails.
            stopSdk()
        }
    }
}
