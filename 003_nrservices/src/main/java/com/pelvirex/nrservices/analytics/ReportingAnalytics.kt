/*
 * Wraps another KmpAnalytics so every call reaches the delegate unchanged, and errors are also
 * recorded as exceptions in a crash reporter. Each override calls the delegate first. The error
 * methods then build a message and a string key map for recordException. Methods that take a
 * Throwable report only when it is non-null, while billing and purchase errors always report,
 * using a newly created IllegalStateException. Other events, and trackError with a message, go
 * only to the delegate.
 */
package com.pelvirex.nrservices.analytics

import com.pelvirex.nrservices.common.UserServiceType
import com.pelvirex.nrservices.sdk.common.OjpRequestor
import com.pelvirex.nrservices.sdk.common.ServiceRequestor

/**
 * The wrapped analytics sees every event, and crash reporting happens only in the error methods.
 * Because the delegate is called first, an exception thrown by it stops the crash report for that
 * call.
 */
class ReportingAnalytics(
    private val delegate: KmpAnalytics,
    private val crashlytics: KmpCrashReporter,
) : KmpAnalytics {

    /**
     * A null throwable still reaches the delegate but produces no crash report.
     */
    override fun trackError(type: String, throwable: Throwable?, keys: Map<String, String>) {
        delegate.trackError(type, throwable, keys)
        if (throwable != null) {
            // Only non-blank keys and values are passed on to the crash reporter
            val mergedKeys = buildMap {
                // The type entry goes in first, so a non-blank type entry in keys replaces it:
                // type "net" with keys {type=x, a=""} yields {type=x}.
                put("type", type)
                keys.forEach { (k, v) ->
                    if (k.isNotBlank() && v.isNotBlank()) put(k, v)
                }
            }
            // The trackError: prefix keeps these messages apart from the API and widget messages
            // below.
            crashlytics.recordException(
                throwable,
                "trackError:$type",
                mergedKeys,
            )
        }
    }

    override fun trackAPIException(api: String, throwable: Throwable?) {
        delegate.trackAPIException(api, throwable)
        if (throwable != null) {
            crashlytics.recordException(
                throwable,
                "API exception:$api",
                mapOf("api" to api),
            )
        }
    }

    /**
     * Like the two-argument overload, but the key map also carries route details from the
     * requestor.
     */
    override fun trackAPIException(
        api: String,
        serviceRequestor: ServiceRequestor,
        throwable: Throwable?,
    ) {
        delegate.trackAPIException(api, serviceRequestor, throwable)
        if (throwable != null) {
            crashlytics.recordException(
                throwable,
                "API exception:$api",
                buildMap {
                    put("api", api)
                    put("origin", serviceRequestor.originCrs)
                    // With a null destinationCrs the destination key is left out rather than
                    // stored as an empty value.
                    serviceRequestor.destinationCrs?.let { put("destination", it) }
                    put("service_type", serviceRequestor.userServiceType.toAnalyticsName())
                },
            )
        }
    }

    override fun trackWidgetError(api: String, throwable: Throwable?) {
        delegate.trackWidgetError(api, throwable)
        if (throwable != null) {
            // The surface=widget key marks widget reports, and the message uses the Widget error:
            // prefix.
            crashlytics.recordException(
                throwable,
                "Widget error:$api",
                mapOf("api" to api, "surface" to "widget"),
            )
        }
    }

    override fun trackBillingError(message: String) {
        delegate.trackBillingError(message)
        // Reported on every call. The IllegalStateException is created here, so its stack trace
        // points into this method, and the caller's text travels as the message.
        crashlytics.recordException(
            IllegalStateException("Billing error"),
            message,
            mapOf("type" to "billing"),
        )
    }

    override fun trackPurchaseError(productId: String, message: String) {
        delegate.trackPurchaseError(productId, message)
        // Same pattern as billing, with the product id added as a key.
        crashlytics.recordException(
            IllegalStateException("Purchase error"),
            message,
            mapOf("product_id" to productId, "type" to "purchase"),
        )
    }

    /**
     * From here down, calls only forward to the delegate and never reach the crash reporter.
     */
    override fun trackScreen(screenName: String, screenClass: String) {
        delegate.trackScreen(screenName, screenClass)
    }

    override fun trackShowBilling(origin: String, type: String) =
        delegate.trackShowBilling(origin, type)

    override fun trackPurchaseStart(productId: String, origin: String) =
        delegate.trackPurchaseStart(productId, origin)

    override fun trackPurchaseComplete(productId: String, origin: String) =
        delegate.trackPurchaseComplete(productId, origin)

    override fun trackEvent(event: String, origin: String) = delegate.trackEvent(event, origin)

    override fun trackEvent(event: String, ojpRequestor: OjpRequestor) {
        delegate.trackEvent(event, ojpRequestor)
    }

    override fun trackEvent(event: String, serviceRequestor: ServiceRequestor) {
        delegate.trackEvent(event, serviceRequestor)
    }

    override fun trackSelectRoute(
        sourceScreen: String,
        targetScreen: String,
        serviceRequestor: ServiceRequestor,
        method: String,
        position: Int?,
    ) {
        delegate.trackSelectRoute(
            sourceScreen = sourceScreen,
            targetScreen = targetScreen,
            serviceRequestor = serviceRequestor,
            method = method,
            position = position,
        )
    }

    override fun trackSelectService(
        sourceScreen: String,
        targetScreen: String,
        serviceId: String,
        serviceName: String?,
        serviceRequestor: ServiceRequestor?,
        method: String,
        position: Int?,
    ) {
        delegate.trackSelectService(
            sourceScreen = sourceScreen,
            targetScreen = targetScreen,
            serviceId = serviceId,
            serviceName = serviceName,
            serviceRequestor = serviceRequestor,
            method = method,
            position = position,
        )
    }

    override fun trackSelectPlace(placeType: String) = delegate.trackSelectPlace(placeType)

    override fun trackStations(version: String) = delegate.trackStations(version)

    /**
     * Unlike the Throwable overload, this trackError has no exception to record, so it is only
     * forwarded.
     */
    override fun trackError(type: String, message: String, keys: Map<String, String>) =
        delegate.trackError(type, message, keys)

    override fun trackAPI(api: String, request: String) = delegate.trackAPI(api, request)

    override fun trackAPI(
        api: String,
        request: String,
        originStation: String,
        destinationStation: String?,
    ) {
        delegate.trackAPI(api, request, originStation, destinationStation)
    }

    override fun trackRuntimeError(api: String, request: String, error: String) =
        delegate.trackRuntimeError(api, request, error)

    override fun trackViewItem(item: String) = delegate.trackViewItem(item)

    override fun trackGeofenceSwitch(origin: String, dest: String) =
        delegate.trackGeofenceSwitch(origin, dest)

    override fun trackGeofenceAdd(id: String) = delegate.trackGeofenceAdd(id)

    override fun trackGeofenceRemove(id: String) = delegate.trackGeofenceRemove(id)
}
