/*
 * Runs the SDK's KmpAnalytics inside Robolectric against a local RailDataServer and checks what
 * reaches analytics events and crash reports. Each test starts the SDK through analytics() and
 * calls a tracking method. It then reads firebase.loggedEvents and crashlytics' recorded
 * exceptions, logs and custom keys. FirebaseApp is initialised before each test, and the SDK and
 * server are stopped after it.
 */
package com.pelvirex.nrservices

import android.content.Context
import androidx.test.core.app.ApplicationProvider
import com.google.firebase.FirebaseApp
import com.google.firebase.analytics.FirebaseAnalytics
import com.google.firebase.crashlytics.FirebaseCrashlytics
import com.pelvirex.nrservices.analytics.KmpAnalytics
import com.pelvirex.nrservices.common.UserServiceType
import com.pelvirex.nrservices.di.ServicesSdkKoinHolder
import com.pelvirex.nrservices.sdk.common.ServiceRequestor
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertSame
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import raildata.RailDataServer
import java.io.IOException

@RunWith(RobolectricTestRunner::class)
class AnalyticsRobolectricTest {

    private val context: Context = ApplicationProvider.getApplicationContext()
    /**
     * The server starts while the test instance is built, which JUnit does once per test method,
     * so each test has its own server, closed in stop.
     */
    private val server = RailDataServer(TEST_TOKEN).start()
    private val firebase = FirebaseAnalytics.getInstance(context)
    private val crashlytics = FirebaseCrashlytics.getInstance()

    @Before fun configureFirebase() { FirebaseApp.initializeApp(context) }
    @After fun stop() { stopSdk(); server.close() }

    private fun analytics(): KmpAnalytics {
        startSdk(server)
        // Returns the KmpAnalytics from the SDK's Koin graph, so the tests use the instance the
        // SDK registered.
        return ServicesSdkKoinHolder.koinApplication.koin.get()
    }

    @Test
    fun screenViewsGoToAnalyticsAndErrorsAlsoToCrashReports() {
        val analytics = analytics()
        analytics.trackScreen("dashboard")
        val (name, params) = firebase.loggedEvents.last()
        assertEquals(FirebaseAnalytics.Event.SCREEN_VIEW, name)
        assertEquals("dashboard", params!!.getString(FirebaseAnalytics.Param.SCREEN_NAME))
        assertFalse(params.containsKey(FirebaseAnalytics.Param.SCREEN_CLASS))

        val error = IOException("timeout")
        // The blank extra checks that empty values are left out of the crash custom keys, while
        // "crs" reaches both the event and the keys.
        analytics.trackError("planner_error", error, mapOf("crs" to "KGX", "blank" to ""))
        val (errorName, errorParams) = firebase.loggedEvents.last()
        assertEquals("planner_error", errorName)
        assertEquals("timeout", errorParams!!.getString(FirebaseAnalytics.Param.VALUE))
        assertEquals("KGX", errorParams.getString("crs"))
        assertSame(error, crashlytics.recordedExceptions.last())
        // The crash log line is "trackError:" plus the event name, and the event name is also
        // stored under the custom key "type".
        assertEquals("trackError:planner_error", crashlytics.logs.last())
        assertEquals("planner_error", crashlytics.customKeys["type"])
        assertEquals("KGX", crashlytics.customKeys["crs"])
        assertFalse(crashlytics.customKeys.containsKey("blank"))
    }

    @Test
    fun onlyErrorsWithAThrowableOrBillingReachCrashReportsAndOnlyWithFirebaseConfigured() {
        val analytics = analytics()
        // Baseline count, so later checks measure only the reports added in this test.
        val reports = crashlytics.recordedExceptions.size
        analytics.trackError("no_throwable", null)
        analytics.trackAPIException("api_live_services", null)
        assertEquals(reports, crashlytics.recordedExceptions.size)
        // With no throwable, trackAPIException logs an "http_exception" event whose error_type is
        // "n/a".
        assertEquals("http_exception", firebase.loggedEvents.last().first)
        assertEquals("n/a", firebase.loggedEvents.last().second!!.getString("error_type"))

        analytics.trackBillingError("card declined")
        assertEquals("Billing error", crashlytics.recordedExceptions.last().message)
        assertEquals("card declined", crashlytics.logs.last())
        // A billing error makes a report even when no throwable is passed, so the count grows by
        // one.
        assertEquals(reports + 1, crashlytics.recordedExceptions.size)

        stopSdk()
        // Deleting every FirebaseApp and restarting the SDK covers the unconfigured case: the
        // event is still logged, but no report is added.
        FirebaseApp.getApps(context).forEach { it.delete() }
        val unconfigured = analytics()
        unconfigured.trackError("after_delete", IllegalStateException("x"))
        assertEquals("after_delete", firebase.loggedEvents.last().first)
        assertEquals(reports + 1, crashlytics.recordedExceptions.size)
    }

    @Test
    fun routeSelectionCarriesTheRouteIdAndListPosition() {
        val analytics = analytics()
        analytics.trackSelectRoute(
            sourceScreen = "dashboard",
            serviceRequestor = ServiceRequestor("KGX", null, UserServiceType.ALL_DEPARTURES),
            position = 3,
        )
        val (name, params) = firebase.loggedEvents.last()
        assertEquals(FirebaseAnalytics.Event.SELECT_ITEM, name)
        // The item id joins origin, destination and type name with "|", and the null destination
        // shows as NA.
        assertEquals("KGX|NA|all_departures", params!!.getString(FirebaseAnalytics.Param.ITEM_ID))
        assertEquals("KGX", params.getString(FirebaseAnalytics.Param.ITEM_NAME))
        assertEquals(3L, params.getLong(FirebaseAnalytics.Param.INDEX))
        assertEquals("live_services", params.getString("target_screen"))
        assertFalse(params.containsKey(FirebaseAnalytics.Param.DESTINATION))
    }
}
