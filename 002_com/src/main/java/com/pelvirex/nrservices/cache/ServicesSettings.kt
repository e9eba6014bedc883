/*
 * Declares the contract for the app's persisted user settings, with no implementation of its own.
 * Each stored value gets its storage name from the nested Key enum. The typed properties cover
 * purchases, live-service display options, consent flags, reference data update times, the
 * subscription offer and the app rating prompt. Geofences, recent station searches and favourites
 * are reached through add, remove and delete methods rather than plain setters. The companion
 * object holds default values and a few raw key strings.
 */
package com.pelvirex.nrservices.cache

import com.pelvirex.nrservices.database.ServiceFavourite
import com.pelvirex.nrservices.sdk.common.SettingsFavouriteList

interface ServicesSettings {

    /**
     * The string passed to each entry is the stored name, and it can differ from the entry name.
     * For example, CommuterModePurchased stores under "CommuterPurchased" and GeofenceSet stores
     * under "GeofenceLocationsSet".
     */
    enum class Key(val key: String) {
        WidgetPurchased("WidgetPurchased"),
        SubscriptionPurchased("SubscriptionPurchased"),
        CommuterModePurchased("CommuterPurchased"),
        WidgetUpdateInterval("WidgetUpdateInterval"),
        GeofenceSet("GeofenceLocationsSet"),
        RecentSearchStationCodesSet("RecentStationCodesSet"),

        FastestServicesEnabled("FastestServicesEnabled"),
        AutoSwitchingEnabled("AutoSwitchingEnabled"),
        PlacesSwitchingEnabled("PlacesSwitchingEnabled"),
        AutoSwitchNotifications("AutoSwitchNotifications"),
        NumServicesDisplayed("NumServicesDisplayed"),
        UnknownArrivalTimeEnabled("UnknownArrivalTimeEnabled"),

        /**
         * These entries use older storage names, such as "ServiceFavourites" and "HomeStation",
         * alongside newer settings like FavouritesSet and MigratedFavourites.
         */
        LegacyServiceFavourites("ServiceFavourites"),
        LegacyPlaceHome("HomeStation"),
        LegacyPlaceWork("WorkStation"),
        OnboardingFlag("OnboardingFlag"),
        LocationConsentGiven("LocationConsent"),
        BackgroundConsentGiven("BackgroundConsent"),
        DashboardTooltipShown("DashboardTooltipShown"),

        BillingUpdateTime("BillingUpdateTime"),
        ShowTrainOperator("ShowTrainOperator"),
        StationsUpdateVersion("StationsUpdateVersion"),
        StationsUpdateTime("StationsUpdateTime"),
        JourneyPlannerUsageTime("JourneyPlannerUsageTime"),
        LiveServicesInfoText("LiveServicesInfoText"),
        MigratedFavourites("MigratedFavourites"),
        FavouritesSet("FavouritesSet"),
        DisplaySubscriptionsOffer("DisplaySubscriptionsOffer"),
        DisablePrompt("DisablePrompt"),
        LastDisplayDate("LastDisplayDate"),
        DisableExpiredOffer("DisableExpiredOffer"),
        AppRatingFirstLaunchTime("AppRatingFirstLaunchTime"),
        AppRatingLaunchCount("AppRatingLaunchCount"),
        AppRatingLastPromptTime("AppRatingLastPromptTime"),
        AppRatingLastPromptedVersion("AppRatingLastPromptedVersion"),
        AppRatingDebugOverrideEnabled("AppRatingDebugOverrideEnabled")
    }

    fun printAll()

    /**
     * hasOnboarded has no entry named after it in Key, while OnboardingFlag is the closest match.
     */
    var hasOnboarded: Boolean

    var subscriptionPurchased: Boolean
    var widgetPurchased: Boolean
    var commuterModePurchased: Boolean

    var autoSwitchingEnabled: Boolean
    var autoSwitchingNotification: Boolean
    var placesSwitchingEnabled: Boolean
    var fastestServicesEnabled: Boolean
    var showUnknownArrivalTimes: Boolean

    var numServicesDisplayed: Int
    var widgetUpdateIntervalSeconds: Int

    var locationConsentGiven: Boolean
    var backgroundConsentGiven: Boolean
    var showTrainOperator: Boolean
    var shownDashboardTooltip: Boolean

    var lastStationsUpdateTime: Long
    var lastStationsUpdateVersion: String
    var shouldShowLiveServicesInfoText: Boolean
    var lastJourneyPlannerUsageTime: Long

    var displaySubscriptionsOffer: Long
    var disablePrompt: Boolean
    var lastDisplayTime: Long
    var disableExpiredOffer: Boolean

    // App rating prompt: times in epoch milliseconds, 0 when unset; version "" when never prompted
    var appRatingFirstLaunchTime: Long
    var appRatingLaunchCount: Int
    var appRatingLastPromptTime: Long
    var appRatingLastPromptedVersion: String
    var appRatingDebugOverrideEnabled: Boolean

    fun shouldDisplaySubscriptionsOffer(): Boolean

    fun incrementSubscriptionsOfferDisplayCount()

    fun onSubscriptionPurchased()

    fun isCommuterModeEnabled(): Boolean

    fun isGeofencingAvailable(): Boolean

    /**
     * Geofences are changed only through this method and removeGeofences. The geofences property
     * is read-only and may be null.
     */
    fun addGeofences(geofenceList: GeofencedStationCodes)

    fun removeGeofences(geofencesToRemove: GeofencedStationCodes)

    val geofences: GeofencedStationCodes?

    fun addRecentSearchStationCode(stationCode: String)
    fun deleteAllRecentSearches()

    /**
     * This property is nullable, so callers must handle the case where no recent searches exist.
     */
    val recentSearchStationCodes: RecentSearchesStationsCodes?

    /**
     * This returns the version of the Reference Data update
     * as a *Display String*
     */
    val stationsVersionUpdateText: String?

    var hasStoredFavouritesInSettings: Boolean

    fun deleteAllFavourites()

    val favourites: SettingsFavouriteList?

    fun updateFavourites(serviceFavourites: List<ServiceFavourite>)

    fun shouldShowJourneyPlanner(): Boolean

    fun updateJourneyPlannerAccessTime()

    /**
     * These defaults match the property types above. The flags are Booleans, while the display
     * count and the widget interval are Ints.
     */
    companion object {
        const val ONBOARDING_DEFAULT = false
        const val WIDGET_ENABLED_DEFAULT = false
        const val SUBSCRIPTION_PURCHASED_DEFAULT = false
        const val COMMUTER_MODE_ENABLED_DEFAULT = false
        const val GEOFENCE_ENABLED_DEFAULT = false

        const val FASTEST_SERVICES_DEFAULT = true
        const val SHOW_TRAIN_OPERATOR_DEFAULT = true

        const val AUTOSWITCHING_DEFAULT = true
        const val AUTOSWITCHING_NOTIFICATION_DEFAULT = true
        const val PLACES_SWITCHING_DEFAULT = true
        const val SHOW_SERVICES_WITH_UNKNOWN_ARRIVAL_TIME_DEFAULT = true
        const val MIGRATED_FAVOURITES_DEFAULT = false
        // By default, four services are shown.
        const val NUM_SERVICES_DISPLAYED_DEFAULT = 4

        const val WIDGET_UPDATE_INTERVAL_SECS = 900 // 15 minutes

        // These four strings are the same as the strings of Key.DisplaySubscriptionsOffer,
        // DisablePrompt, LastDisplayDate and DisableExpiredOffer. A value written under either
        // form therefore uses the same key text.
        const val DISPLAY_SUBSCRIPTIONS_OFFER = "DisplaySubscriptionsOffer"
        const val DISABLE_PROMPT = "DisablePrompt"
        const val LAST_DISPLAY_DATE = "LastDisplayDate"
        const val DISABLE_EXPIRED_OFFER = "DisableExpiredOffer"

        // 3600 × 24 gives 86400 seconds.
        const val TIME_INTERVAL_PROMPT_SECONDS = 3600 * 24  //24 hours

    }

}

/**
 * Joins the station codes with single spaces for display. For example, the codes "ABC" and "XYZ"
 * become "ABC XYZ".
 */
internal fun GeofencedStationCodes.toPresentable(): String {
    return this.codes.joinToString(separator = " ")
}
