/*
 * Implements every KmpAnalytics method with an empty body, so any tracking call returns at once
 * and records nothing. As an internal object it is one shared instance, visible only inside this
 * module and usable wherever a KmpAnalytics is expected. The overrides restate no default values
 * because Kotlin forbids that, but the interface's defaults still apply, so trackScreen("home")
 * compiles against this object too.
 */
package com.pelvirex.nrservices.analytics

import com.pelvirex.nrservices.sdk.common.OjpRequestor
import com.pelvirex.nrservices.sdk.common.ServiceRequestor

/**
 * No-op analytics.
 */
internal object NoopKmpAnalytics : KmpAnalytics {
    /**
     * When a caller omits screenClass, it still takes the interface's empty-string default here.
     */
    override fun trackScreen(screenName: String, screenClass: String) {}
    override fun trackShowBilling(origin: String, type: String) {}
    override fun trackBillingError(message: String) {}
    override fun trackPurchaseStart(productId: String, origin: String) {}
    override fun trackPurchaseComplete(productId: String, origin: String) {}
    override fun trackPurchaseError(productId: String, message: String) {}
    override fun trackEvent(event: String, origin: String) {}
    override fun trackEvent(event: String, serviceRequestor: ServiceRequestor) {}
    override fun trackEvent(event: String, ojpRequestor: OjpRequestor) {}
    override fun trackSelectRoute(
        sourceScreen: String,
        targetScreen: String,
        serviceRequestor: ServiceRequestor,
        method: String,
        position: Int?
    ) {}
    override fun trackSelectService(
        sourceScreen: String,
        targetScreen: String,
        serviceId: String,
        serviceName: String?,
        serviceRequestor: ServiceRequestor?,
        method: String,
        position: Int?
    ) {}
    override fun trackSelectPlace(placeType: String) {}
    override fun trackStations(version: String) {}
    /**
     * Both trackError overloads discard their input, so a null throwable or an empty keys map
     * needs no handling.
     */
    override fun trackError(type: String, message: String, keys: Map<String, String>) {}
    override fun trackError(type: String, throwable: Throwable?, keys: Map<String, String>) {}
    override fun trackAPIException(api: String, throwable: Throwable?) {}
    override fun trackAPIException(api: String, serviceRequestor: ServiceRequestor, throwable: Throwable?) {}
    override fun trackAPI(api: String, request: String) {}
    override fun trackAPI(api: String, request: String, originStation: String, destinationStation: String?) {}
    override fun trackRuntimeError(api: String, request: String, error: String) {}
    override fun trackViewItem(item: String) {}
    override fun trackGeofenceSwitch(origin: String, dest: String) {}
    override fun trackGeofenceAdd(id: String) {}
    override fun trackGeofenceRemove(id: String) {}
    /**
     * Adding a method to KmpAnalytics requires a matching override here, or this object stops
     * compiling.
     */
    override fun trackWidgetError(api: String, throwable: Throwable?) {}
}
