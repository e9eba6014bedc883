/*
 * Sends app analytics to Firebase Analytics by implementing KmpAnalytics. Each override builds one
 * event through the logEvent parameter DSL and logs it straight away; trackRuntimeError is the
 * exception and logs nothing. The only state is the injected FirebaseAnalytics instance, so the
 * methods can be called in any order. The journey-aware overloads read origin and destination CRS
 * codes and the service type from a ServiceRequestor or OjpRequestor, and add a destination only
 * when one is present. The Throwable overload of trackError turns the exception into a message and
 * hands off to the String overload.
 */
package com.pelvirex.nrservices.analytics

import android.os.Bundle

import com.google.firebase.analytics.FirebaseAnalytics
import com.google.firebase.analytics.logEvent
import com.pelvirex.nrservices.common.UserServiceType
import com.pelvirex.nrservices.data.ext.toHumanReadableDateTime
import com.pelvirex.nrservices.data.ext.toUKLocalTime
import com.pelvirex.nrservices.sdk.common.OjpRequestor
import com.pelvirex.nrservices.sdk.common.ServiceRequestor

import kotlinx.datetime.Instant

/**
 * Holds no buffer or cache, so each tracking call is forwarded to firebaseAnalytics as soon as it
 * is made.
 */
class AndroidOnRailsAnalytics(private val firebaseAnalytics: FirebaseAnalytics) : KmpAnalytics {

    override fun trackScreen(screenName: String, screenClass: String) {
        firebaseAnalytics.logEvent(FirebaseAnalytics.Event.SCREEN_VIEW) {
            param(FirebaseAnalytics.Param.SCREEN_NAME, screenName)
            // An empty screenClass leaves the SCREEN_CLASS parameter out entirely, so no empty
            // string is sent.
            if (screenClass.isNotEmpty()) {
                param(FirebaseAnalytics.Param.SCREEN_CLASS, screenClass)
            }
        }
    }

    override fun trackShowBilling(
        origin: String,
        type: String
    ) {
        // Billing is logged as a screen_view with the fixed screen name "billing", so it sits
        // among the other screen views; the purchase type uses the raw "item_category" key.
        firebaseAnalytics.logEvent(FirebaseAnalytics.Event.SCREEN_VIEW) {
            param(FirebaseAnalytics.Param.SCREEN_NAME, "billing")
            param(FirebaseAnalytics.Param.ORIGIN, origin)
            param("item_category", type)
        }
    }

    override fun trackBillingError(message: String) {
        firebaseAnalytics.logEvent("iap_error") {
            param(FirebaseAnalytics.Param.VALUE, message)
        }
    }

    override fun trackEvent(
        event: String,
        origin: String
    ) {
        firebaseAnalytics.logEvent(event) {
            // With an empty origin the event is sent with no parameters at all.
            if (origin.isNotEmpty()) {
                param(FirebaseAnalytics.Param.ORIGIN, origin)
            }
        }
    }

    override fun trackEvent(
        event: String,
        serviceRequestor: ServiceRequestor
    ) {
        firebaseAnalytics.logEvent(event) {
            param(FirebaseAnalytics.Param.ORIGIN, serviceRequestor.originCrs)
            // Destination is optional on ServiceRequestor and is only added when it is non-null.
            serviceRequestor.destinationCrs?.let { destination ->
                param(FirebaseAnalytics.Param.DESTINATION, destination)
            }
            param(
                FirebaseAnalytics.Param.ITEM_CATEGORY,
                serviceRequestor.userServiceType.toAnalyticsName()
            )
        }
    }

    override fun trackEvent(
        event: String,
        ojpRequestor: OjpRequestor
    ) {
        firebaseAnalytics.logEvent(event) {
            param(FirebaseAnalytics.Param.ORIGIN, ojpRequestor.originStation.crsCode)
            param(FirebaseAnalytics.Param.DESTINATION, ojpRequestor.destinationStation.crsCode)
            // requestTime is read as whole seconds since the Unix epoch, not milliseconds. Passing
            // milliseconds would give a date far in the future. The instant is converted to UK
            // local time and then formatted as the string sent in START_DATE.
            val utc = Instant.fromEpochSeconds(ojpRequestor.requestTime)
            val uk = utc.toUKLocalTime()
            val date = uk.toHumanReadableDateTime()
            param(FirebaseAnalytics.Param.START_DATE, date)
        }
    }

    /**
     * Track when a user selects a route.
     *
     * @param sourceScreen Where the user came from
     * @param targetScreen Where the user is going
     * @param serviceRequestor The route/service the user selected
     * @param method How the route was selected
     * @param position Position in list (optional, for list-based selections)
     *
     */
    override fun trackSelectRoute(
        sourceScreen: String,
        targetScreen: String,
        serviceRequestor: ServiceRequestor,
        method: String,
        position: Int?
    ) {
        val originCrs = serviceRequestor.originCrs
        val destCrs = serviceRequestor.destinationCrs
        val userServiceType =
            serviceRequestor.userServiceType.toAnalyticsName()
        // The pipe-joined id keeps all three parts apart even without a destination. For example,
        // origin "ABC" and destination "XYZ" give "ABC|XYZ|<type>", while a null destination gives
        // "ABC|NA|<type>".
        val id = "${originCrs}|${destCrs ?: "NA"}|${userServiceType}"
        // Gives "ABC → XYZ" when there is a destination, or just "ABC" when there is none.
        val name = buildString {
            append(originCrs)
            if (destCrs != null) {
                append(" → ")
                append(destCrs)
            }
        }
        firebaseAnalytics.logEvent(FirebaseAnalytics.Event.SELECT_ITEM) {
            param(FirebaseAnalytics.Param.ITEM_ID, id)
            param(FirebaseAnalytics.Param.ITEM_NAME, name)
            param(FirebaseAnalytics.Param.ITEM_CATEGORY, userServiceType)
            // item_list_name = "Where did this selection come from?"
            param(FirebaseAnalytics.Param.ITEM_LIST_NAME, sourceScreen)
            // method = how this selection happened
            param("method", method)
            // position, only when given
            position?.let {
                // The parameter DSL has String, Long, Double and Bundle overloads but none for
                // Int, so the position is widened to Long.
                param(FirebaseAnalytics.Param.INDEX, it.toLong())
            }
            // Journey context
            param(FirebaseAnalytics.Param.ORIGIN, originCrs)
            // destination optional
            if (destCrs != null) {
                param(FirebaseAnalytics.Param.DESTINATION, destCrs)
            }
            // trackSelectRoute and trackSelectService both log select_item, and selection_type is
            // what tells the two apart.
            param("selection_type", "route")
            param("target_screen", targetScreen)
        }
    }

    /**
     * Track when a user selects a service (train, departure, arrival).
     *
     * @param sourceScreen Where the user came from
     * @param targetScreen Where the user is going
     * @param serviceId Service identifier
     * @param serviceName Human-readable service description
     * @param serviceRequestor The context of the journey (origin, destination, service type)
     * @param method How the service was selected
     * @param position Position in list (optional, for list-based selections)
     *
     */
    override fun trackSelectService(
        sourceScreen: String,
        targetScreen: String,
        serviceId: String,
        serviceName: String?,
        serviceRequestor: ServiceRequestor?,
        method: String,
        position: Int?
    ) {
        // serviceId is always sent. The name, list index and the whole journey context are each
        // added only when their argument is non-null.
        firebaseAnalytics.logEvent(FirebaseAnalytics.Event.SELECT_ITEM) {
            param(FirebaseAnalytics.Param.ITEM_ID, serviceId)
            serviceName?.let {
                param(FirebaseAnalytics.Param.ITEM_NAME, it)
            }
            param(FirebaseAnalytics.Param.ITEM_LIST_NAME, sourceScreen)
            param("method", method)
            position?.let {
                param(FirebaseAnalytics.Param.INDEX, it.toLong())
            }
            // Journey context (if available)
            serviceRequestor?.let { sr ->
                param(
                    FirebaseAnalytics.Param.ITEM_CATEGORY,
                    sr.userServiceType.toAnalyticsName()
                )
                // When serviceRequestor is null the event has no category, origin or destination.
                param(FirebaseAnalytics.Param.ORIGIN, sr.originCrs)
                sr.destinationCrs?.let { dest ->
                    param(FirebaseAnalytics.Param.DESTINATION, dest)
                }
            }
            param("selection_type", "service")
            param("target_screen", targetScreen)
        }
    }

    override fun trackSelectPlace(placeType: String) {
        // This also uses select_item, but sets only ITEM_CATEGORY and no selection_type, unlike
        // the route and service selections.
        firebaseAnalytics.logEvent(FirebaseAnalytics.Event.SELECT_ITEM) {
            param(FirebaseAnalytics.Param.ITEM_CATEGORY, placeType)
        }
    }

    override fun trackStations(version: String) {
        // The stations version string is reported under ITEM_ID.
        firebaseAnalytics.logEvent("sdk_all_stations") {
            param(FirebaseAnalytics.Param.ITEM_ID, version)
        }
    }

    override fun trackPurchaseStart(
        productId: String,
        origin: String
    ) {
        // purchase_start, purchase_complete and purchase_error all put the product in ITEM_ID, so
        // the three events can be matched up per product.
        firebaseAnalytics.logEvent("purchase_start") {
            param(FirebaseAnalytics.Param.ITEM_ID, productId)
            param(FirebaseAnalytics.Param.ORIGIN, origin)
        }
    }

    override fun trackPurchaseComplete(
        productId: String,
        origin: String
    ) {
        firebaseAnalytics.logEvent("purchase_complete") {
            param(FirebaseAnalytics.Param.ITEM_ID, productId)
            param(FirebaseAnalytics.Param.ORIGIN, origin)
        }
    }

    override fun trackPurchaseError(
        productId: String,
        message: String
    ) {
        // The error message goes in VALUE as given, with no clipping.
        firebaseAnalytics.logEvent("purchase_error") {
            param(FirebaseAnalytics.Param.ITEM_ID, productId)
            param(FirebaseAnalytics.Param.VALUE, message)
        }
    }

    override fun trackError(
        type: String,
        message: String,
        keys: Map<String, String>
    ) {
        // type is used directly as the event name. An empty message is skipped, and so is any map
        // entry whose value is empty. Map keys become parameter names exactly as given.
        firebaseAnalytics.logEvent(type) {
            if (message.isNotEmpty()) {
                param(FirebaseAnalytics.Param.VALUE, message)
            }
            keys.forEach {
                if (it.value.isNotEmpty()) {
                    param(it.key, it.value)
                }
            }
        }
    }

    override fun trackError(
        type: String,
        throwable: Throwable?,
        keys: Map<String, String>
    ) {
        // A null throwable or a null message becomes an empty string, which the String overload
        // then drops, so the event carries only the non-empty keys.
        trackError(type, throwable?.message ?: "", keys)
    }

    override fun trackAPIException(
        api: String,
        throwable: Throwable?
    ) {
        // The message is passed through clip() before sending. error_type is the exception's
        // simple class name, which is an empty string for anonymous classes, or "n/a" when there
        // is no throwable.
        firebaseAnalytics.logEvent("http_exception") {
            param("api", api)
            throwable?.message?.let {
                param("error_message", it.clip())
            }
            param("error_type", throwable?.javaClass?.simpleName ?: "n/a")
        }
    }

    override fun trackAPIException(
        api: String,
        serviceRequestor: ServiceRequestor,
        throwable: Throwable?
    ) {
        firebaseAnalytics.logEvent("http_exception") {
            param("api", api)
            param(FirebaseAnalytics.Param.ORIGIN, serviceRequestor.originCrs)
            serviceRequestor.destinationCrs?.let { destination ->
                param(FirebaseAnalytics.Param.DESTINATION, destination)
            }
            // The service type goes under the raw "service_type" key here, whereas the other
            // journey-aware methods put it in ITEM_CATEGORY.
            param(
                "service_type", serviceRequestor.userServiceType.toAnalyticsName()
            )
            throwable?.message?.let {
                param("error_message", it.clip())
            }
            param("error_type", throwable?.javaClass?.simpleName ?: "n/a")
        }
    }

    override fun trackAPI(
        api: String,
        request: String
    ) {
        // The api string becomes the event name itself, and request is stored as its category.
        firebaseAnalytics.logEvent(api) {
            param(FirebaseAnalytics.Param.ITEM_CATEGORY, request)
        }
    }

    override fun trackAPI(
        api: String,
        request: String,
        originStation: String,
        destinationStation: String?
    ) {
        firebaseAnalytics.logEvent(api) {
            param(FirebaseAnalytics.Param.ITEM_CATEGORY, request)
            param(FirebaseAnalytics.Param.ORIGIN, originStation)
            // Destination is omitted when null, which matches the journey handling in the other
            // methods.
            destinationStation?.let {
                param(FirebaseAnalytics.Param.DESTINATION, it)
            }
        }
    }

    /**
     * The body is empty and none of the three arguments is read.
     */
    override fun trackRuntimeError(
        api: String,
        request: String,
        error: String
    ) {
        // Runtime errors are not sent to Firebase.
    }

    override fun trackViewItem(item: String) {
        // Logs an event named by item with an empty parameter Bundle.
        firebaseAnalytics.logEvent(item, Bundle())
    }

    override fun trackGeofenceSwitch(origin: String, dest: String) {
        // The geofence switch reuses ORIGIN and DESTINATION for the two stations involved.
        firebaseAnalytics.logEvent("geofence_switch_station") {
            param(FirebaseAnalytics.Param.ORIGIN, origin)
            param(FirebaseAnalytics.Param.DESTINATION, dest)
        }
    }

    override fun trackGeofenceAdd(id: String) {
        firebaseAnalytics.logEvent("geofence_add") {
            // The geofence id is reported under ORIGIN, as it is in trackGeofenceRemove.
            param(FirebaseAnalytics.Param.ORIGIN, id)
        }
    }

    override fun trackGeofenceRemove(id: String) {
        firebaseAnalytics.logEvent("geofence_remove") {
            param(FirebaseAnalytics.Param.ORIGIN, id)
        }
    }

    override fun trackWidgetError(api: String, throwable: Throwable?) {
        firebaseAnalytics.logEvent("widget_error") {
            // The api name goes in METHOD. The throwable's message is sent unclipped in VALUE,
            // unlike trackAPIException, and is left out when it is null.
            param(FirebaseAnalytics.Param.METHOD, api)
            throwable?.message?.let {
                param(FirebaseAnalytics.Param.VALUE, it)
            }
        }
    }
}
