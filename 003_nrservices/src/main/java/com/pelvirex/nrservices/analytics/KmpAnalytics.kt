/*
 * Declares the app's tracking calls for screens, billing, purchases, selections, stations, API
 * requests, geofences and errors, all returning nothing. Several names are overloaded, and default
 * arguments decide which overload a short call reaches. Adding a default or an overload can
 * therefore silently reroute existing calls.
 */
package com.pelvirex.nrservices.analytics

import com.pelvirex.nrservices.sdk.common.OjpRequestor
import com.pelvirex.nrservices.sdk.common.ServiceRequestor

/**
 * High-level analytics facade for the app.
 */
interface KmpAnalytics {
    fun trackScreen(screenName: String, screenClass: String = "")
    fun trackShowBilling(origin: String, type: String)
    fun trackBillingError(message: String)
    fun trackPurchaseStart(productId: String, origin: String = "app")
    fun trackPurchaseComplete(productId: String, origin: String = "app")
    fun trackPurchaseError(productId: String, message: String)
    /**
     * trackEvent("x") resolves here, since this is the only overload with a default for its second
     * parameter.
     */
    fun trackEvent(event: String, origin: String = "")
    fun trackEvent(event: String, serviceRequestor: ServiceRequestor)
    fun trackEvent(event: String, ojpRequestor: OjpRequestor)
    /**
     * targetScreen has a default but comes before the required serviceRequestor, so a caller can
     * only use that default by passing serviceRequestor by name.
     */
    fun trackSelectRoute(
        sourceScreen: String,
        targetScreen: String = "live_services",
        serviceRequestor: ServiceRequestor,
        method: String = "tap",
        position: Int? = null
    )
    fun trackSelectService(
        sourceScreen: String,
        targetScreen: String = "service_details",
        serviceId: String,
        serviceName: String? = null,
        serviceRequestor: ServiceRequestor? = null,
        method: String = "tap",
        position: Int? = null
    )
    fun trackSelectPlace(placeType: String)
    fun trackStations(version: String)
    fun trackError(type: String, message: String = "", keys: Map<String, String> = emptyMap())
    /**
     * A call such as trackError("io", null) lands here, because message is a non-null String and
     * cannot accept null.
     */
    fun trackError(type: String, throwable: Throwable?, keys: Map<String, String> = emptyMap())
    fun trackAPIException(api: String, throwable: Throwable?)
    fun trackAPIException(api: String, serviceRequestor: ServiceRequestor, throwable: Throwable?)
    /**
     * Because api is defaulted ahead of request, trackAPI("a", "b") sets api to "a". The default
     * applies only when request is passed by name.
     */
    fun trackAPI(api: String = "nr_api_request", request: String)
    fun trackAPI(api: String = "nr_api_request", request: String, originStation: String, destinationStation: String?)
    fun trackRuntimeError(api: String, request: String, error: String)
    fun trackViewItem(item: String)
    fun trackGeofenceSwitch(origin: String, dest: String)
    fun trackGeofenceAdd(id: String)
    fun trackGeofenceRemove(id: String)
    fun trackWidgetError(api: String, throwable: Throwable?)
}
