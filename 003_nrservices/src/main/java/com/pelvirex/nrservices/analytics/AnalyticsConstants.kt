/*
 * Holds the fixed string names for analytics screens, events, billing, geofence, SDK and API
 * request markers, plus one shared parameter key, so callers use constants rather than literals.
 * Every member is a compile-time const String, so Kotlin callers inline the value and must be
 * recompiled when one changes. Values are lowercase snake_case, and no two members share a value.
 */
package com.pelvirex.nrservices.analytics

/**
 * Every value here is under 30 characters, so clip() with its default limit of 100 returns each
 * one unchanged.
 */
object AnalyticsConstants {
    // screens
    const val SCREEN_ONBOARDING = "onboarding"
    const val SCREEN_DASHBOARD = "dashboard"
    const val SCREEN_SEARCH = "search"
    /**
     * This screen value has no prefix, while the nearby-services API value below adds api_, so the
     * two never clash.
     */
    const val SCREEN_NEARBY_SERVICES = "nearby_services"
    const val SCREEN_PLANNER_LANDING = "planner_landing"
    const val SCREEN_LIVE_SERVICES = "live_services"
    const val SCREEN_SERVICE_DETAILS = "service_details"
    const val SCREEN_PLACES = "places"
    const val SCREEN_PLACE_NEARBY_SERVICES = "place_nearby_services"
    const val SCREEN_TUBE_STATUS = "tube_status"
    const val SCREEN_SETTINGS = "settings"
    const val SCREEN_BILLING = "billing"
    const val SCREEN_PURCHASES = "purchases"
    const val SCREEN_ABOUT = "about"
    const val SCREEN_FEATURES = "features"
    const val SCREEN_PLANNER_SAVED = "planner_saved"
    const val SCREEN_JOURNEY_DETAILS = "journey_details"
    const val SCREEN_SINGLE_JOURNEY = "single_journey"
    const val SCREEN_JOURNEY_ALTERNATIVES = "journey_alternatives"
    const val SCREEN_JOURNEY_CALLING_POINTS = "journey_calling_points"

    // events
    const val EVENT_ADD_FAVOURITE = "add_favourite"
    const val EVENT_REMOVE_FAVOURITE = "remove_favourite"
    const val EVENT_REMOVE_ALL_FAVOURITES = "remove_all_favourites"
    /**
     * The value puts select after cta, the reverse of the constant name, so search recorded data
     * by value, not by name.
     */
    const val EVENT_SELECT_CTA = "cta_select"
    const val EVENT_RATE_APP = "rate_app"
    const val EVENT_SHARE_APP = "share_app"
    const val EVENT_HELP_APP = "help_app"
    const val EVENT_VIEW_TUTORIAL = "view_tutorial"
    const val EVENT_HTTP_EXCEPTION = "http_exception"
    const val EVENT_WIDGET_ERROR = "widget_error"
    // billing
    const val BILLING_ITEM_ERROR = "iap_error"
    /**
     * Billing item values start with iap_, unlike the purchase_ events that follow, so no single
     * prefix picks out every billing value.
     */
    const val BILLING_ITEM_NONE = "iap_no_item"
    const val EVENT_PURCHASE_START = "purchase_start"
    const val EVENT_PURCHASE_COMPLETE = "purchase_complete"
    const val EVENT_PURCHASE_ERROR = "purchase_error"
    // geofence
    const val EVENT_GEOFENCE_SWITCH = "geofence_switch_station"
    const val EVENT_GEOFENCE_ADD = "geofence_add"
    const val EVENT_GEOFENCE_REMOVE = "geofence_remove"
    const val EVENT_GEOFENCE_REGISTER_REBOOT = "geofence_register_reboot"

    // SDK events
    const val SDK_REQUEST_FAVOURITES = "sdk_favourites"
    const val SDK_REQUEST_FAVOURITE_PLACES = "sdk_favourite_places"
    const val SDK_CACHED_SERVICES = "sdk_cached_services"
    const val SDK_SWAP_ROUTE = "sdk_swap_route"
    const val SDK_ALL_STATIONS = "sdk_all_stations"
    const val SDK_SWAP_FAVOURITES = "sdk_swap_favourites"
    const val SDK_STATION_LOCATIONS = "sdk_station_locations"
    /**
     * The value places wt right after sdk_, not at the end as the name does.
     */
    const val SDK_SWAP_ROUTE_WT = "sdk_wt_swap_route"
    const val SDK_REQUEST_GET_FAVOURITE = "sdk_request_get_favourite"
    /**
     * The value reads favourite_not_loaded, a different word order from the constant name.
     */
    const val SDK_NO_FAVOURITE_LOADED = "sdk_favourite_not_loaded"
    const val SDK_NEARBY_STATIONS = "sdk_nearby_stations"
    const val SDK_SAVE_PLANNER_SEARCH = "sdk_save_planner_search"
    const val SDK_DELETE_PLANNER_SEARCH = "sdk_delete_planner_search"
    const val SDK_SAVE_JOURNEY_ITEM = "sdk_save_journey_item"
    const val SDK_DELETE_JOURNEY_ITEM = "sdk_delete_journey_item"
    const val SDK_LOAD_CACHED_PLANNER_ITEMS = "sdk_load_cached_planner_items"
    const val SDK_LOAD_CACHED_JOURNEY_ITEMS = "sdk_load_cached_journey_items"
    const val SDK_WIDGET_FAVOURITES = "sdk_widget_favourites"

    // individual API events
    const val NR_API_REQUEST = "nr_api_request"
    const val API_FAVOURITE_SERVICES = "api_favourite_services"
    const val API_SWAPPED_SERVICE = "api_swapped_service"
    const val API_LIVE_SERVICES = "api_live_services"
    const val API_NEARBY_SERVICES = "api_nearby_services"
    const val API_SERVICE_DETAILS = "api_service_details"
    const val API_UPCOMING_SERVICES = "api_upcoming_services"
    const val API_PREVIOUS_SERVICES = "api_previous_services"
    /**
     * Like NR_API_REQUEST, this value ends in _api_request instead of starting with api_, so a
     * prefix match on api_ misses both.
     */
    const val OJP_API_REQUEST = "ojp_api_request"
    const val API_JOURNEY_DETAILS = "api_journey_details"
    const val API_JOURNEY_CALLING_POINTS = "api_journey_calling_points"
    const val API_NEARBY_STATIONS = "api_nearby_stations"
    const val API_WT_SERVICES = "api_widget_services"
    /**
     * This value uses wt, while API_WT_SERVICES above uses widget, so the names share WT but the
     * values do not.
     */
    const val API_WT_SERVICES_AUTO = "api_wt_departures_auto"

    // shared parameter keys
    const val PARAM_API_REQUEST = "api_request"
}
