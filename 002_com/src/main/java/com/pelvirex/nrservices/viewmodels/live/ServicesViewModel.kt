/*
 * Exposes live train service lists, favourite status, shareable text and navigation events as
 * flows the UI can observe, backed by service and station SDKs that Koin supplies. Each public
 * action launches a coroutine in viewModelScope that collects an SDK flow into a collector object,
 * and each collector is handed this view model so it can write the internal mutable state flows.
 * Failures in those coroutines reach exceptionHandler, which logs them and turns the services
 * state into Error. refresh reloads services and the favourite together, and toggling a favourite
 * reads the favourite again once the toggle finishes.
 */
package com.pelvirex.nrservices.viewmodels.live

import com.pelvirex.nrservices.common.ServiceStatus
import com.pelvirex.nrservices.data.DateTimeKtx
import com.pelvirex.nrservices.sdk.NrServicesSDK
import com.pelvirex.nrservices.sdk.ServicesSdkDiComponent
import com.pelvirex.nrservices.sdk.common.OjpRequestPlaceholder
import com.pelvirex.nrservices.sdk.common.ServiceRequestor
import com.pelvirex.nrservices.viewmodels.BaseKMMViewModel
import com.pelvirex.nrservices.viewmodels.presentation.PresentableServiceItem
import com.pelvirex.nrstations.common.StationLocation
import com.pelvirex.nrstations.sdk.NrStationsSDK
import com.rickclephas.kmp.nativecoroutines.NativeCoroutines
import com.rickclephas.kmp.observableviewmodel.coroutineScope
import io.github.aakira.napier.Napier
import kotlinx.coroutines.CoroutineExceptionHandler
import kotlinx.coroutines.flow.MutableSharedFlow
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.SharedFlow
import kotlinx.coroutines.flow.SharingStarted
import kotlinx.coroutines.flow.flowOf
import kotlinx.coroutines.flow.onStart
import kotlinx.coroutines.flow.stateIn
import kotlinx.coroutines.launch
import kotlinx.datetime.Clock
import org.koin.core.component.get

open class ServicesViewModel : BaseKMMViewModel(TAG), ServicesSdkDiComponent {

    private val dateTimeKtx = DateTimeKtx()

    /**
     * Internal rather than private so the collector classes, which receive this view model, can
     * write the state directly.
     */
    internal val _servicesUiState = MutableStateFlow<ServicesUiState>(ServicesUiState.Loading)

    internal val _favouriteUpdateState =
        MutableStateFlow<FavouriteUpdateState>(FavouriteUpdateState.Loading)
    internal val _favouriteLoadedState =
        MutableStateFlow<FavouriteLoadedState>(FavouriteLoadedState.Loading)

    private val _shareableTextState = MutableStateFlow<ShareableTextState>(ShareableTextState.Loading)

    /**
     * stateIn with WhileSubscribed keeps the upstream collection alive only while something
     * observes it, and starts from Loading.
     */
    @NativeCoroutines
    val servicesUiState = _servicesUiState.stateIn(
        viewModelScope.coroutineScope,
        SharingStarted.WhileSubscribed(),
        ServicesUiState.Loading
    )

    @NativeCoroutines
    val favouriteUpdateState = _favouriteUpdateState.stateIn(
        viewModelScope.coroutineScope,
        SharingStarted.WhileSubscribed(),
        FavouriteUpdateState.Loading
    )

    @NativeCoroutines
    val favouriteLoadedState = _favouriteLoadedState.stateIn(
        viewModelScope.coroutineScope,
        SharingStarted.WhileSubscribed(),
        FavouriteLoadedState.Loading
    )

    @NativeCoroutines
    val shareableTextState = _shareableTextState.stateIn(
        viewModelScope.coroutineScope,
        SharingStarted.WhileSubscribed(),
        ShareableTextState.Loading
    )

    /**
     * Built with no replay or buffer, so an event emitted while nothing collects is dropped and is
     * not replayed to later collectors.
     */
    internal val _navigationEvents = MutableSharedFlow<NavigationEvent>()

    val navigationEvents: SharedFlow<NavigationEvent> = _navigationEvents

    /**
     * Both SDKs are resolved from Koin through ServicesSdkDiComponent when the view model is
     * constructed.
     */
    internal val servicesSDK: NrServicesSDK = get()
    internal val stationsSDK: NrStationsSDK = get()

    /**
     * Every coroutine launched with this handler reports its failure here, including the favourite
     * and share work, so any of those failures shows up as a services Error.
     */
    private val exceptionHandler = CoroutineExceptionHandler { _, throwable ->
        Napier.e(tag = TAG, throwable = throwable) { "exceptionHandler: ${throwable.message}" }
        _servicesUiState.value = ServicesUiState.Error(throwable.message)
    }

    /**
     * Launches two independent coroutines with no ordering between the services load and the
     * favourite lookup.
     */
    fun refresh(serviceRequestor: ServiceRequestor) {
        Napier.d(tag = TAG) { " refresh request: $serviceRequestor"}
        getServicesWithLocations(serviceRequestor)
        getFavouriteOrNull(serviceRequestor)
    }

    fun getServicesWithLocations(
        serviceRequestor: ServiceRequestor,
        showUnknownArrivalTimes: Boolean = true,
        fastestSort: Boolean = true
    ) {
        Napier.d(tag = TAG) { "getServicesWithLocations $serviceRequestor" }
        // Each call starts a new collection, with the display options passed through to the
        // collector.
        viewModelScope.coroutineScope.launch(exceptionHandler) {
            servicesSDK.getServices(serviceRequestor)
                    .collect(ServicesLocationsCollector(this@ServicesViewModel, serviceRequestor, showUnknownArrivalTimes, fastestSort))
        }
    }


    /**
     * Both parts are formatted from the same instant, and the trailing newline puts the first
     * service on its own line.
     */
    private fun getLastUpdateTimeText(): String {
        val mNow = Clock.System.now()

        val currentTime = dateTimeKtx.getPresentableTime(mNow.epochSeconds)
        val currentDate = dateTimeKtx.getPresentableDate(mNow.epochSeconds)
        return "last updated at $currentTime on $currentDate \n"
    }

    /**
     * Builds a header and then one line per service. For example, a departure list for Leeds with
     * one on-time item to York on platform 4 gives "Leeds Departures", the update line, and then
     * "T  to York On time from Platform 4", where T is the formatted time; the double space comes
     * from the empty scheduledDelimiter.
     */
    internal fun formatShareableText(originStationName: String, isArrival: Boolean, presentableServiceItems: List<PresentableServiceItem>): String {
        var sharableInfoMessage = originStationName
        sharableInfoMessage += if (isArrival) " Arrivals\n" else " Departures\n"
        sharableInfoMessage += getLastUpdateTimeText()
        // minOf keeps subList in range, so at most MAX_SERVICES_TO_SHARE items are used, and an
        // empty list yields only the header lines.
        presentableServiceItems.subList(0, minOf(MAX_SERVICES_TO_SHARE, presentableServiceItems.size)).forEach { item->
            val destinationDelimiter =if (isArrival) "" else "to"
            val scheduledDelimiter = if (isArrival) "from" else ""
            val platformDelimiter = if (isArrival) "on" else "from"
            var serviceMsg = ""
            val scheduledTime = dateTimeKtx.getPresentableTime(item.serviceTime)
            val destination = item.destinationLocation1.let {
                val text = "$destinationDelimiter ${it.locationName}"
                // A non-null via text is appended after the location name.
                it.viaLocation?.let {via->"$text $via" } ?: text
            }

            serviceMsg += "$scheduledTime $scheduledDelimiter $destination "
            val platform = item.platform?.let { " $platformDelimiter Platform $it" } ?: ""
            serviceMsg += when(item.status) {
                ServiceStatus.ON_TIME -> "On time$platform"

                // With no estimated time the entry just reads "Delayed". Otherwise the delimiter
                // text inserts a line break before the estimated time and platform.
                ServiceStatus.DELAYED -> item.estimatedTime?.let { time ->
                    val estimatedTime = dateTimeKtx.getPresentableTime(time)
                    val delayedTimeText = if(isArrival)" arriving at\n" else " departing at\n"
                    "$delayedTimeText $estimatedTime$platform"
                } ?: run { "Delayed" }
                ServiceStatus.CANCELLED -> "Cancelled"
            }
            serviceMsg += "\n"
            sharableInfoMessage += serviceMsg
        }

        return sharableInfoMessage
    }

    fun getFavouriteOrNull(serviceRequestor: ServiceRequestor) {
        viewModelScope.coroutineScope.launch(exceptionHandler) {
            Napier.d(tag = TAG) { "getFavouriteOrNull $serviceRequestor enter" }
            servicesSDK.getFavouriteOrNull(serviceRequestor).collect(FavouriteStateCollector(this@ServicesViewModel))
        }
    }

    /**
     * Parameters are checked when the coroutine starts; the favourite is toggled first and only
     * then read back.
     */
    fun toggleFavouriteStatus(favouriteId: Long?, originLocation: StationLocation,
                                           destinationLocation: StationLocation?, serviceRequestor: ServiceRequestor) {
        Napier.d(tag = TAG) { "toggleFavouriteStatus favouriteId: $favouriteId origin: ${originLocation.crsCode} destination: ${destinationLocation?.crsCode} enter" }

        viewModelScope.coroutineScope.launch(exceptionHandler) {
            // The call passes this view model as its second argument, so it resolves to a
            // different function rather than to this method.
            toggleFavouriteStatus(favouriteId, this@ServicesViewModel, originLocation, destinationLocation, serviceRequestor)
            // Runs after the toggle completes, so the reloaded favourite reflects the change.
            getFavouriteOrNull(serviceRequestor)
        }
    }


    fun getPreviousServices(serviceRequestor: ServiceRequestor,
                            showUnknownArrivalTimes: Boolean = true,
                            fastestSort: Boolean = true) {
        viewModelScope.coroutineScope.launch(exceptionHandler) {
            // the current services, then the earlier ones merged with them
            servicesSDK.getServices(serviceRequestor)
                    .collect(CurrentAndPreviousServicesCollector(this@ServicesViewModel, serviceRequestor, showUnknownArrivalTimes, fastestSort))
        }
    }

    /**
     * The text is built inside the coroutine and written to the state once as Loaded.
     */
    fun getShareableText(originStationName: String, isArrival: Boolean, presentableServiceItems: List<PresentableServiceItem>) {
        viewModelScope.coroutineScope.launch(exceptionHandler) {
            val shareText = formatShareableText(originStationName, isArrival, presentableServiceItems)
            flowOf(shareText).collect { text ->
                _shareableTextState.value = ShareableTextState.Loaded(text)
            }
        }
    }


    // services in current replace those with the same serviceId in secondary
    internal fun combinePresentAndSecondaryServices(
            current: List<PresentableServiceItem>,
            secondary: List<PresentableServiceItem>
    ): List<PresentableServiceItem> {
        // If a list holds the same serviceId more than once, associateBy keeps the last entry.
        val secondaryMap = secondary.associateBy { it.serviceId }
        val currentMap = current.associateBy { it.serviceId }
        // Adding the maps lets current entries win on shared keys while secondary keys keep their
        // first position. For example, secondary ids [1, 2] and current ids [2, 3] give [secondary
        // 1, current 2, current 3].
        return (secondaryMap + currentMap).values.toList()
    }


    fun getUpcomingServices(serviceRequestor: ServiceRequestor,
                            showUnknownArrivalTimes: Boolean = true,
                            fastestSort: Boolean = true) {

        viewModelScope.coroutineScope.launch(exceptionHandler) {
            // the current services, then the later ones merged with them
            servicesSDK.getServices(serviceRequestor)
                    .collect(UpcomingServicesCollector(this@ServicesViewModel, serviceRequestor, showUnknownArrivalTimes, fastestSort))
        }
    }

    fun saveOjpPlaceholder(originLocation: StationLocation, destinationLocation: StationLocation?){
        Napier.d(tag = TAG) { "saveOjpPlaceholder" }
        // The placeholder records the request time as epoch seconds taken now.
        val ojpPlaceholder = OjpRequestPlaceholder(
                originStation = originLocation,
                destinationStation = destinationLocation,
                requestTime = Clock.System.now().epochSeconds,
        )
        // This launch has no exceptionHandler, so a failure here does not set the services state
        // to Error.
        viewModelScope.coroutineScope.launch {
            servicesSDK.saveOjpPlaceholder(ojpPlaceholder)
                    .onStart { Napier.d(tag = TAG) { "saveOjpPlaceholder onStart" } }
                    .collect(SaveOjpPlaceholderCollector(this@ServicesViewModel))
        }
    }


    companion object {
        const val TAG = "ServicesViewModel"
        /**
         * Caps how many services formatShareableText includes.
         */
        const val MAX_SERVICES_TO_SHARE = 8
    }

}
