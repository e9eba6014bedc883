/*
 * Persists the app's user preferences and purchase flags in a key-value Settings store and derives
 * some display decisions from them. Each scalar preference is a library property delegate bound to
 * a key and a default. The geofenced station codes, recent searches and favourites are each stored
 * as one serialized value under its own key, decoded on every read and rewritten whole on every
 * change. The remaining methods combine stored values with the current clock to decide when to
 * show the subscriptions offer and the journey planner, and reset those counters when a
 * subscription is bought.
 */
package com.pelvirex.nrservices.cache

import com.pelvirex.nrservices.data.DateTimeKtx
import com.pelvirex.nrservices.data.ext.toUKLocalTime
import com.pelvirex.nrservices.database.ServiceFavourite
import com.pelvirex.nrservices.sdk.common.SettingsFavouriteList
import com.pelvirex.nrservices.sdk.common.toSettingsFavourite
import com.russhwolf.settings.ExperimentalSettingsApi
import com.russhwolf.settings.Settings
import com.russhwolf.settings.boolean
import com.russhwolf.settings.int
import com.russhwolf.settings.long
import com.russhwolf.settings.serialization.decodeValueOrNull
import com.russhwolf.settings.serialization.encodeValue
import com.russhwolf.settings.string
import io.github.aakira.napier.Napier
import kotlinx.datetime.Clock
import kotlinx.datetime.Instant
import kotlinx.serialization.ExperimentalSerializationApi

/**
 * Keeps no copies of its own: each getter reads the injected Settings and each setter writes to
 * it, so separate instances over the same store see each other's changes.
 */
@ExperimentalSettingsApi
@ExperimentalSerializationApi
class ServicesSettingsImpl(private val settings: Settings) : ServicesSettings {

    private val dateTimeKtx = DateTimeKtx()

    /**
     * Each delegate below pairs a ServicesSettings.Key with the value returned while that key is
     * absent, and the public override property forwards to it; most flags default to false, but
     * display toggles such as showTrainOperator and fastestServicesEnabled default to true.
     */
    private var hasOnboardedDelegate = settings.boolean(
        key = ServicesSettings.Key.OnboardingFlag.key,
        defaultValue = false
    )
    override var hasOnboarded by hasOnboardedDelegate

    private var widgetPurchasedDelegate = settings.boolean(
        key = ServicesSettings.Key.WidgetPurchased.key,
        defaultValue = false
    )
    override var widgetPurchased by widgetPurchasedDelegate

    private var subscriptionPurchasedDelegate = settings.boolean(
        key = ServicesSettings.Key.SubscriptionPurchased.key,
        defaultValue = false
    )
    override var subscriptionPurchased by subscriptionPurchasedDelegate

    private var commuterModePurchasedDelegate = settings.boolean(
        key = ServicesSettings.Key.CommuterModePurchased.key,
        defaultValue = false
    )
    override var commuterModePurchased by commuterModePurchasedDelegate

    /**
     * Defaults to ServicesSettings.WIDGET_UPDATE_INTERVAL_SECS until a value is written.
     */
    private var widgetUpdateIntervalSecondsDelegate = settings.int(
        key = ServicesSettings.Key.WidgetUpdateInterval.key,
        defaultValue = ServicesSettings.WIDGET_UPDATE_INTERVAL_SECS
    )
    override var widgetUpdateIntervalSeconds by widgetUpdateIntervalSecondsDelegate

    private var locationConsentGivenDelegate = settings.boolean(
        key = ServicesSettings.Key.LocationConsentGiven.key,
        defaultValue = false
    )
    override var locationConsentGiven by locationConsentGivenDelegate

    private var backgroundConsentGivenDelegate = settings.boolean(
        key = ServicesSettings.Key.BackgroundConsentGiven.key,
        defaultValue = false
    )
    override var backgroundConsentGiven by backgroundConsentGivenDelegate

    private var showTrainOperatorDelegate = settings.boolean(
        key = ServicesSettings.Key.ShowTrainOperator.key,
        defaultValue = true
    )
    override var showTrainOperator by showTrainOperatorDelegate

    private var shownDashboardTooltipDelegate = settings.boolean(
        key = ServicesSettings.Key.DashboardTooltipShown.key,
        defaultValue = false
    )
    override var shownDashboardTooltip by shownDashboardTooltipDelegate

    private var fastestServicesEnabledDelegate = settings.boolean(
        key = ServicesSettings.Key.FastestServicesEnabled.key,
        defaultValue = true
    )
    override var fastestServicesEnabled by fastestServicesEnabledDelegate

    private var autoSwitchingEnabledDelegate = settings.boolean(
        key = ServicesSettings.Key.AutoSwitchingEnabled.key,
        defaultValue = true
    )
    override var autoSwitchingEnabled by autoSwitchingEnabledDelegate

    private var placesSwitchingEnabledDelegate = settings.boolean(
        key = ServicesSettings.Key.PlacesSwitchingEnabled.key,
        defaultValue = true
    )
    override var placesSwitchingEnabled by placesSwitchingEnabledDelegate

    private var autoSwitchingNotificationDelegate = settings.boolean(
        key = ServicesSettings.Key.AutoSwitchNotifications.key,
        defaultValue = true
    )
    override var autoSwitchingNotification by autoSwitchingNotificationDelegate

    private var showUnknownArrivalTimesDelegate = settings.boolean(
        key = ServicesSettings.Key.UnknownArrivalTimeEnabled.key,
        defaultValue = true
    )
    override var showUnknownArrivalTimes by showUnknownArrivalTimesDelegate

    private var numServicesDisplayedDelegate = settings.int(
        key = ServicesSettings.Key.NumServicesDisplayed.key,
        defaultValue = ServicesSettings.NUM_SERVICES_DISPLAYED_DEFAULT
    )
    override var numServicesDisplayed by numServicesDisplayedDelegate

    /**
     * Read as epoch milliseconds: stationsVersionUpdateText divides it by 1000 before formatting,
     * and 0 means no update has been recorded.
     */
    private var lastStationsUpdateTimeDelegate = settings.long(
        key = ServicesSettings.Key.StationsUpdateVersion.key, defaultValue = 0

    )
    override var lastStationsUpdateTime by lastStationsUpdateTimeDelegate

    /**
     * An empty string means no version has been recorded; together with a zero time it makes
     * stationsVersionUpdateText return null.
     */
    private var lastStationsUpdateVersionDelegate = settings.string(
        key = ServicesSettings.Key.StationsUpdateTime.key,
        defaultValue = ""
    )
    override var lastStationsUpdateVersion by lastStationsUpdateVersionDelegate

    /**
     * Epoch seconds, written by updateJourneyPlannerAccessTime and read back with
     * Instant.fromEpochSeconds; 0 means the planner counts as unused and is cleared again by
     * onSubscriptionPurchased.
     */
    private var lastJourneyPlannerUsageTimeDelegate = settings.long(
        key = ServicesSettings.Key.JourneyPlannerUsageTime.key, defaultValue = 0

    )
    override var lastJourneyPlannerUsageTime by lastJourneyPlannerUsageTimeDelegate


    private var shouldShowLiveServicesInfoTextDelegate = settings.boolean(
        key = ServicesSettings.Key.LiveServicesInfoText.key, defaultValue = true

    )
    override var shouldShowLiveServicesInfoText by shouldShowLiveServicesInfoTextDelegate

    /**
     * Holds how many times the subscriptions offer has been shown, not a flag;
     * shouldDisplaySubscriptionsOffer multiplies it by a one-day interval to space out later
     * displays.
     */
    private var displaySubscriptionsOfferDelegate = settings.long(
        key = ServicesSettings.Key.DisplaySubscriptionsOffer.key, defaultValue = 0

    )
    override var displaySubscriptionsOffer by displaySubscriptionsOfferDelegate

    /**
     * Set to true by the third branch of shouldDisplaySubscriptionsOffer, so that branch returns
     * true once until the flag is cleared.
     */
    private var disablePromptDelegate = settings.boolean(
        key = ServicesSettings.Key.DisablePrompt.key, defaultValue = false

    )
    override var disablePrompt by disablePromptDelegate

    /**
     * Epoch milliseconds of the last offer display; 0 makes shouldDisplaySubscriptionsOffer treat
     * elapsed time as 0.
     */
    private var lastDisplayTimeDelegate = settings.long(
        key = ServicesSettings.Key.LastDisplayDate.key,
        defaultValue = 0
    )
    override var lastDisplayTime: Long by lastDisplayTimeDelegate

    private var disableExpiredOfferDelegate = settings.boolean(
        key = ServicesSettings.Key.DisableExpiredOffer.key,
        defaultValue = false
    )
    override var disableExpiredOffer by disableExpiredOfferDelegate

    private var appRatingFirstLaunchTimeDelegate = settings.long(
        key = ServicesSettings.Key.AppRatingFirstLaunchTime.key,
        defaultValue = 0
    )
    override var appRatingFirstLaunchTime: Long by appRatingFirstLaunchTimeDelegate

    private var appRatingLaunchCountDelegate = settings.int(
        key = ServicesSettings.Key.AppRatingLaunchCount.key,
        defaultValue = 0
    )
    override var appRatingLaunchCount by appRatingLaunchCountDelegate

    private var appRatingLastPromptTimeDelegate = settings.long(
        key = ServicesSettings.Key.AppRatingLastPromptTime.key,
        defaultValue = 0
    )
    override var appRatingLastPromptTime: Long by appRatingLastPromptTimeDelegate

    private var appRatingLastPromptedVersionDelegate = settings.string(
        key = ServicesSettings.Key.AppRatingLastPromptedVersion.key,
        defaultValue = ""
    )
    override var appRatingLastPromptedVersion by appRatingLastPromptedVersionDelegate

    private var appRatingDebugOverrideEnabledDelegate = settings.boolean(
        key = ServicesSettings.Key.AppRatingDebugOverrideEnabled.key,
        defaultValue = false
    )
    override var appRatingDebugOverrideEnabled by appRatingDebugOverrideEnabledDelegate


    /**
     * Decoded from the store on each access; null when nothing has been stored under GeofenceSet.
     */
    override val geofences: GeofencedStationCodes?
        get() = settings.decodeValueOrNull(
            serializer = GeofencedStationCodes.serializer(),
            key = ServicesSettings.Key.GeofenceSet.key
        )

    /**
     * Decoded on each access like geofences; after deleteAllRecentSearches it holds an empty list
     * rather than null.
     */
    override val recentSearchStationCodes: RecentSearchesStationsCodes?
        get() = settings.decodeValueOrNull(
            serializer = RecentSearchesStationsCodes.serializer(),
            key = ServicesSettings.Key.RecentSearchStationCodesSet.key
        )

    override val favourites: SettingsFavouriteList?
        get() = settings.decodeValueOrNull(
            serializer = SettingsFavouriteList.serializer(),
            key = ServicesSettings.Key.FavouritesSet.key
        )


    /**
     * Stored under the MigratedFavourites key and defaults to false.
     */
    private var hasStoredFavouritesInSettingsDelegate =  settings.boolean(
        key = ServicesSettings.Key.MigratedFavourites.key,
        defaultValue = false
    )
    override var hasStoredFavouritesInSettings by hasStoredFavouritesInSettingsDelegate


    /**
     * Built only when both a version and a non-zero time exist; the millisecond time is divided by
     * 1000 before it is passed as epochTime, so 1700000000000 is formatted as epoch second
     * 1700000000.
     */
    override val stationsVersionUpdateText: String?
        get() {
            return if (lastStationsUpdateVersion.isNotEmpty() && lastStationsUpdateTime != 0L) {
                "Stations version $lastStationsUpdateVersion. Last server update on ${
                    dateTimeKtx.getPresentableDate(
                        epochTime = lastStationsUpdateTime / 1000
                    )
                } at ${
                    dateTimeKtx.getPresentableTime(epochTime = lastStationsUpdateTime / 1000)
                }."
            } else {
                null
            }
        }

    /**
     * Logging here is not read-only: shouldDisplaySubscriptionsOffer can set disablePrompt, so
     * calling printAll can change stored state.
     */
    override fun printAll() {
        Napier.d("hasOnboarded $hasOnboarded")
        Napier.d("widgetPurchased $widgetPurchased")
        Napier.d("commuterModePurchased $commuterModePurchased")
        Napier.d("subscriptionPurchased $subscriptionPurchased")
        Napier.d("shouldDisplaySubscriptionsOffer: ${shouldDisplaySubscriptionsOffer()}")
        Napier.d("widgetUpdateIntervalSeconds $widgetUpdateIntervalSeconds")
        Napier.d("locationConsentGiven $locationConsentGiven")
        Napier.d("backgroundConsentGiven $backgroundConsentGiven")
        Napier.d("shownDashboardTooltip $shownDashboardTooltip")
        Napier.d("fastestServicesEnabled $fastestServicesEnabled")
        Napier.d("autoSwitchingEnabled $autoSwitchingEnabled")
        Napier.d("placesSwitchingEnabled $placesSwitchingEnabled")
        Napier.d("autoSwitchingNotification $autoSwitchingNotification")
        Napier.d("showUnknownArrivalTimes $showUnknownArrivalTimes")
        Napier.d("numServicesDisplayed $numServicesDisplayed")
        Napier.d("showTrainOperator $showTrainOperator")
    }

    /**
     * Marks the subscription and resets every counter, timestamp and latch behind the offer and
     * the journey planner; with subscriptionPurchased true, every offer branch returns false and
     * shouldShowJourneyPlanner returns true.
     */
    override fun onSubscriptionPurchased() {
        subscriptionPurchased = true
        displaySubscriptionsOffer = 0
        lastDisplayTime = 0
        disablePrompt = false
        disableExpiredOffer = false
        lastJourneyPlannerUsageTime = 0
    }

    /**
     * Read-modify-write on the stored count, so a count of 2 becomes 3, and the display time is
     * stamped in milliseconds to match how shouldDisplaySubscriptionsOffer measures elapsed time.
     */
    override fun incrementSubscriptionsOfferDisplayCount() {
        Napier.d("incrementSubscriptionsOfferDisplayCount enter")
        displaySubscriptionsOffer += 1
        lastDisplayTime = Clock.System.now().toEpochMilliseconds()
        Napier.d("displaySubscriptionsOffer: $displaySubscriptionsOffer")
    }


    /**
     * Decides in order: first display, then two spaced repeats, then one late reminder guarded by
     * disablePrompt; all branches require no subscription, and the third branch writes
     * disablePrompt, so repeated calls can differ.
     */
    override fun shouldDisplaySubscriptionsOffer(): Boolean {
        Napier.d("shouldDisplaySubscriptionsOffer enter")
        // Whole seconds since the last display, or 0 if none was recorded; with 0, the spacing
        // checks below fail for any count of 1 or more.
        val timeElapsedSeconds = if(lastDisplayTime > 0) {
            (Clock.System.now().toEpochMilliseconds()
                    - lastDisplayTime)/1000
        } else {
            0L
        }

        Napier.d("subscriptionPurchased: $subscriptionPurchased " +
                "displaySubscriptionsOffer: $displaySubscriptionsOffer " +
                "timeElapsedSeconds: $timeElapsedSeconds " +
                "disablePrompt: $disablePrompt")
        // One day in seconds, 86400; the required gap grows with the count, so it is 1 day after
        // the first display and 2 days after the second.
        val interval = 24 * 60 * 60
        return when {
            // A count of 0 shows the offer straight away, regardless of elapsed time.
            displaySubscriptionsOffer < 1 && !subscriptionPurchased -> {
                Napier.d("check1 shouldDisplaySubscriptionsOffer TRUE")
                true
            }

            // With a count of 1 and 90000 seconds elapsed, 90000 > 86400 and the offer shows; with
            // a count of 2 it needs more than 172800 seconds.
            displaySubscriptionsOffer < 3 && timeElapsedSeconds > (displaySubscriptionsOffer * interval)
                    && !subscriptionPurchased -> {
                Napier.d("check2 shouldDisplaySubscriptionsOffer TRUE")
                true
            }

            // Covers a count of 3 or more: with a count of 3 and 4 days (345600 s) elapsed against
            // 259200, it returns true once and sets disablePrompt, so later calls fall through to
            // false.
            timeElapsedSeconds > (displaySubscriptionsOffer * interval)
                    && !disablePrompt && !subscriptionPurchased -> {
                disablePrompt = true
                Napier.d("check3 shouldDisplaySubscriptionsOffer TRUE")
                true
            }

            else -> {
                Napier.d("shouldDisplaySubscriptionsOffer FALSE")
                false
            }
        }
    }

    /**
     * Available with either purchase, whereas isCommuterModeEnabled accepts only
     * commuterModePurchased.
     */
    override fun isGeofencingAvailable(): Boolean {
        return (commuterModePurchased || subscriptionPurchased)
    }

    override fun isCommuterModeEnabled(): Boolean {
        return (commuterModePurchased)
    }

    /**
     * Only codes already stored are filtered out, and new codes go in front; storing [A, B] and
     * adding [B, C] writes [C, A, B].
     */
    override fun addGeofences(geofenceList: GeofencedStationCodes) {
        val geofences = geofences
        val existingGeofences = geofences?.codes ?: listOf()
        val geofencesToAdd = geofenceList.codes.filter {
            !existingGeofences.contains(it)
        }
        val geofencedStationCodes = GeofencedStationCodes(codes = geofencesToAdd + existingGeofences)
        settings.encodeValue(
            serializer = GeofencedStationCodes.serializer(),
            key = ServicesSettings.Key.GeofenceSet.key,
            value = geofencedStationCodes
        )
    }

    /**
     * MutableList.remove drops only the first matching entry and ignores codes that are not
     * present; with nothing stored, an empty list is written.
     */
    override fun removeGeofences(geofencesToRemove: GeofencedStationCodes) {
        val geofences = geofences
        val listGeofences = geofences?.codes?.toMutableList() ?: mutableListOf()
        geofencesToRemove.codes.forEach {
            listGeofences.remove(it)
        }
        val geofenceStationCodes = GeofencedStationCodes(codes = listGeofences)
        settings.encodeValue(
            serializer = GeofencedStationCodes.serializer(),
            key = ServicesSettings.Key.GeofenceSet.key,
            value = geofenceStationCodes
        )
    }

    /**
     * Prepends only unseen codes, so with [X, Y] stored, adding Z writes [Z, X, Y], while adding Y
     * leaves the store and its order untouched.
     */
    override fun addRecentSearchStationCode(stationCode: String) {
        val recentSearchStationCodes = recentSearchStationCodes
        val existingStations = recentSearchStationCodes?.codes ?: listOf()
        if (!existingStations.contains(stationCode)) {
            settings.encodeValue(
                serializer = RecentSearchesStationsCodes.serializer(),
                key = ServicesSettings.Key.RecentSearchStationCodesSet.key,
                value = RecentSearchesStationsCodes(listOf(stationCode) + existingStations)
            )
        }
    }

    /**
     * Writes an empty list rather than removing the key, so recentSearchStationCodes afterwards
     * decodes to an empty list instead of null.
     */
    override fun deleteAllRecentSearches() {
        settings.encodeValue(
            serializer = RecentSearchesStationsCodes.serializer(),
            key = ServicesSettings.Key.RecentSearchStationCodesSet.key,
            value = RecentSearchesStationsCodes(listOf())
        )
    }

    override fun deleteAllFavourites() {
        Napier.d("deleteAllFavourites enter")
        settings.encodeValue(
            serializer = SettingsFavouriteList.serializer(),
            key = ServicesSettings.Key.FavouritesSet.key,
            value = SettingsFavouriteList(listOf())
        )
        Napier.d("deleteAllFavourites exit")
    }

    /**
     * Converts each ServiceFavourite and replaces the whole stored list; the write after
     * deleteAllFavourites overwrites the empty list it stores under the same key.
     */
    override fun updateFavourites(serviceFavourites: List<ServiceFavourite>) {
        Napier.d(tag = TAG) { "updateFavourites enter" }
        deleteAllFavourites()
        val favourites = serviceFavourites.map {
            it.toSettingsFavourite()
        }
        settings.encodeValue(
            serializer = SettingsFavouriteList.serializer(),
            key = ServicesSettings.Key.FavouritesSet.key,
            value = SettingsFavouriteList(favourites)
        )
        // read back what was stored
        val writtenFavourites = this.favourites?.favourites
        Napier.d(tag = TAG) { "updateFavourites wrote favourites: $writtenFavourites" }
    }

    /**
     * Subscribers always see the planner; otherwise it shows when it has never been used or was
     * last used on an earlier UK calendar date.
     */
    override fun shouldShowJourneyPlanner(): Boolean {
        Napier.d(tag = TAG) { "shouldShowJourneyPlanner enter" }

        when {
            (subscriptionPurchased) -> {
                Napier.d(tag = TAG) { "commuter enabled TRUE" }
                return true
            }

            (lastJourneyPlannerUsageTime == 0L) -> {
                Napier.d(tag = TAG) { "lastJourneyPlannerUsageTime 0 TRUE" }
                return true
            }

            else -> {
                // Comparison is by UK local date, not by 24 hours: a use at 23:30 followed by a
                // check at 00:10 the next day gives different dates, so the planner shows again.
                val localDateTime =
                    Instant.fromEpochSeconds(lastJourneyPlannerUsageTime).toUKLocalTime()
                val now = Clock.System.now().toUKLocalTime()
                val show = localDateTime.date != now.date
                Napier.d(tag = TAG) { "lastJourneyPlannerUsageTime show $show" }
                return show
            }
        }
    }

    override fun updateJourneyPlannerAccessTime() {
        Napier.d(tag = TAG) { "updateJourneyPlannerAccessTime enter" }
        // Stored in epoch seconds to match Instant.fromEpochSeconds in shouldShowJourneyPlanner.
        lastJourneyPlannerUsageTime = Clock.System.now().epochSeconds
    }

    companion object {
        /**
         * Log tag passed to the Napier calls that take a tag; the other log calls in this class
         * omit it.
         */
        const val TAG = "ServicesSettings"
    }
}
