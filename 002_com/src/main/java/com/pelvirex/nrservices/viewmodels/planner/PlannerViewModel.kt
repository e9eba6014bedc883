/*
 * Drives the route planner screen. It keeps the chosen stations, time options and selected request
 * in state flows, and calls the services SDK to load, save and delete journeys. On creation it
 * loads the stored default placeholder into the station and option flows, and assigning
 * ojpRequestPlaceholder writes a placeholder back through the SDK. Journey lookups, saves and
 * deletes each launch a coroutine that emits Loading, then Loaded, a confirmation or Error into
 * one shared uiState, so the last emission decides what the screen shows. Favourite status has its
 * own flow, and helpers above the class convert between the placeholder, the planner models and
 * the time-option picker index.
 */
package com.pelvirex.nrservices.viewmodels.planner

import com.pelvirex.nrservices.common.OjpTimeOption
import com.pelvirex.nrservices.common.epochToPresentableTime
import com.pelvirex.nrservices.sdk.NrServicesSDK
import com.pelvirex.nrservices.sdk.ResultState
import com.pelvirex.nrservices.sdk.ServicesSdkDiComponent
import com.pelvirex.nrservices.sdk.common.DEFAULT_OJP_ID
import com.pelvirex.nrservices.sdk.common.OjpRequestPlaceholder
import com.pelvirex.nrservices.sdk.common.OjpRequestor
import com.pelvirex.nrservices.sdk.common.UsableJourneyItem
import com.pelvirex.nrservices.viewmodels.BaseKMMViewModel
import com.pelvirex.nrstations.common.StationLocation
import com.rickclephas.kmp.nativecoroutines.NativeCoroutines
import com.rickclephas.kmp.observableviewmodel.coroutineScope
import io.github.aakira.napier.Napier
import io.ktor.client.plugins.ResponseException
import kotlinx.coroutines.CoroutineExceptionHandler
import kotlinx.coroutines.Job
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.SharingStarted
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.onStart
import kotlinx.coroutines.flow.stateIn
import kotlinx.coroutines.launch
import kotlinx.datetime.Clock
import org.koin.core.component.get

/**
 * Returns true if stations represent a valid route
 */
fun RoutePlannerStations.isRouteComplete(): Boolean {
    // Only origin and destination are required; via and avoid may stay null and the route still
    // counts as complete.
    return (origin != null
            && destination != null)
}

/**
 * Converts [OjpTimeOption] to display index.
 */
fun OjpTimeOption.toDisplayIndex(): Int {
    // Index order 0 to 3 must match toOjpTimeOption below, so that a picker position survives the
    // round trip.
    return when (this) {
        OjpTimeOption.DEPART_AFTER -> 0
        OjpTimeOption.ARRIVE_BY -> 1
        OjpTimeOption.FIRST_SERVICE -> 2
        OjpTimeOption.LAST_SERVICE -> 3
    }
}

/**
 * Converts display index to [OjpTimeOption].
 */
fun Int.toOjpTimeOption(): OjpTimeOption {
    // Any index outside 0..3, such as -1 or 4, falls back to DEPART_AFTER, which maps back to
    // index 0 rather than to the original number.
    return when(this) {
        0 -> OjpTimeOption.DEPART_AFTER
        1 -> OjpTimeOption.ARRIVE_BY
        2 -> OjpTimeOption.FIRST_SERVICE
        3 -> OjpTimeOption.LAST_SERVICE
        else -> OjpTimeOption.DEPART_AFTER
    }
}

/**
 * Copies the four stored stations one to one; a null station stays null.
 */
private fun OjpRequestPlaceholder.toRoutePlannerStations(): RoutePlannerStations {
    return RoutePlannerStations(
        origin = originStation,
        destination = destinationStation,
        viaStation = viaStation,
        avoidStation = avoidStation
    )
}

private fun OjpRequestPlaceholder.toRouteOptions(): RoutePlannerOptions {
    // A stored placeholder without a request time gets the current epoch seconds at conversion, so
    // loading it gives a search for now. The id and directTrains fields are not taken from the
    // placeholder, so they get the RoutePlannerOptions defaults of the current epoch seconds and
    // false.
    return RoutePlannerOptions(
        requestTime = requestTime ?: Clock.System.now().epochSeconds,
        timeOption = timeOption,
        timeRequestType = timeRequestType,
        enquiryType = enquiryType
    )
}

/**
 * Gets NrServicesSDK from Koin through ServicesSdkDiComponent, passes TAG to BaseKMMViewModel and
 * uses TAG as its log tag.
 */
class PlannerViewModel : BaseKMMViewModel(TAG), ServicesSdkDiComponent {

    /**
     * Resolved from Koin on first use rather than at construction.
     */
    private val servicesSDK: NrServicesSDK by lazy {
        get<NrServicesSDK>()
    }
    /**
     * Attached to the launches that pass it: an exception thrown in their flows is logged and
     * turned into an Error with no HTTP status. It reads _uiState, declared below, only when
     * invoked, so the declaration order does not matter. tryEmit on a MutableStateFlow cannot
     * fail.
     */
    private val exceptionHandler = CoroutineExceptionHandler { coroutineContext, throwable ->

        Napier.e(tag = TAG) { " error ${throwable.message}" }
        _uiState.tryEmit(PlannerUiState.Error(error = throwable.message))
    }

    /**
     * Single source for the screen state. Every SDK call below writes here, so later emissions
     * replace earlier ones whichever call made them.
     */
    internal val _uiState = MutableStateFlow<PlannerUiState>(PlannerUiState.Loading)
    /**
     * Kept apart from _uiState, so a favourite check never hides a loaded journey or an error.
     */
    private val _uiRouteFavouriteState = MutableStateFlow<RouteFavouriteState>(RouteFavouriteState.Loading)

    /**
     * Read-only view of _uiState, kept in sync only while someone collects; its value is Loading
     * until sharing first starts.
     */
    @NativeCoroutines
    val uiState: StateFlow<PlannerUiState> =
        _uiState.stateIn(
            scope = viewModelScope.coroutineScope,
            started = SharingStarted.WhileSubscribed(),
            initialValue = PlannerUiState.Loading
        )

    /**
     * Same WhileSubscribed pattern as uiState, applied to the favourite flag.
     */
    @NativeCoroutines
    val uiRouteFavouriteState: StateFlow<RouteFavouriteState> =
        _uiRouteFavouriteState.stateIn(
            scope = viewModelScope.coroutineScope,
            started = SharingStarted.WhileSubscribed(),
            initialValue = RouteFavouriteState.Loading
        )

    /**
     * Holds the journey the user picked; setSelectedJourneyItem writes it.
     */
    var journeyItem: UsableJourneyItem? = null

    // The running getOjpById collection, cancelled by the next call.
    private var ojpByIdJob: Job? = null
    /**
     * Every assignment, even of an equal value, runs the setter and starts a save. The property
     * starts as an empty placeholder: the placeholder that init loads goes only into the station
     * and option flows, not into this property.
     */
    var ojpRequestPlaceholder: OjpRequestPlaceholder = OjpRequestPlaceholder()
        set(value) {
            // The field is stored before the save starts, so a read right after assignment sees
            // the new value even if the save later fails.
            field = value
            onRequestPlaceholderChanged(value)
        }

    /**
     * Mutable copy of the station choices, written by init and by the station-editing methods.
     */
    internal val _plannedStations = MutableStateFlow(RoutePlannerStations())
    val plannedStations: StateFlow<RoutePlannerStations> =
        _plannedStations.stateIn(
            scope = viewModelScope.coroutineScope,
            started = SharingStarted.WhileSubscribed(),
            initialValue = RoutePlannerStations()
        )

    /**
     * Null until setUserSelectedPlannedJourney is first called.
     */
    private val _plannedOjpRequest = MutableStateFlow<OjpRequestor?>(null)
    val plannedOjpRequest: StateFlow<OjpRequestor?> =
        _plannedOjpRequest.stateIn(
            scope = viewModelScope.coroutineScope,
            started = SharingStarted.WhileSubscribed(),
            initialValue = null
        )

    /**
     * Starts with default options (request time at construction, DEPART_AFTER) until the load in
     * init replaces them.
     */
    internal val _plannedOptions = MutableStateFlow(RoutePlannerOptions())
    val plannedOptions: StateFlow<RoutePlannerOptions> =
        _plannedOptions.stateIn(
            scope = viewModelScope.coroutineScope,
            started = SharingStarted.WhileSubscribed(),
            initialValue = RoutePlannerOptions()
        )

    init {
        Napier.d("*** init ***")

        // Loads the saved default placeholder. The collection stays in the view model scope, so
        // every Success it emits, not only the first, overwrites both flows, including any edits
        // made since.
        viewModelScope.coroutineScope.launch(exceptionHandler) {
            Napier.d("calling getOjpPlaceholderById")
            servicesSDK.getOjpPlaceholderById(DEFAULT_OJP_ID)
                .collect { resultState ->
                    when (resultState) {
                        is ResultState.Success -> {
                            Napier.d("*** getOjpPlaceholderById success ***")
                            _plannedStations.value = resultState.data.toRoutePlannerStations()
                            _plannedOptions.value = resultState.data.toRouteOptions()
                        }

                        is ResultState.Failure -> {
                            // A failed load only logs; stations and options keep their defaults
                            // and uiState is untouched.
                            Napier.e(tag = TAG) { "ojpRequestPlaceholder: ${resultState.error?.message}" }
                        }
                    }

                }
        }
    }

    private fun onRequestPlaceholderChanged(newValue: OjpRequestPlaceholder) {
        // Each change launches its own save and cancels no earlier one, so rapid edits run saves
        // side by side. Results are only logged; uiState changes only if the handler catches an
        // exception.
        viewModelScope.coroutineScope.launch(exceptionHandler) {
            servicesSDK.saveOjpPlaceholder(newValue).onStart {
                Napier.d("onRequestPlaceholderChanged onStart")
            }.collect { resultState ->
                when (resultState) {
                    is ResultState.Success -> {
                        Napier.d("saveOjpPlaceholder success")
                    }

                    is ResultState.Failure -> {
                        Napier.e(tag = TAG) { "error: ${resultState.error?.message}" }
                    }
                }
            }
        }
    }

    fun getOjpByRequest(ojpRequestor: OjpRequestor) {

        // Unlike getOjpById, this does not cancel earlier calls, so overlapping requests all emit
        // into uiState and the last one to finish wins.
        viewModelScope.coroutineScope.launch(exceptionHandler) {
            servicesSDK.getJourneyDetails(ojpRequestor)
                .onStart {
                    Napier.d(tag = TAG) { "onStart" }
                    // Emitted when collection starts, before the SDK flow runs, so the screen
                    // shows loading for the new request.
                    _uiState.emit(PlannerUiState.Loading)
                }
                .collect {
                    when (it) {
                        is ResultState.Success -> {
                            Napier.d(tag = TAG) { "*** getJourneyDetails success ***" }
                            _uiState.emit(PlannerUiState.Loaded(ojpItem = it.data))
                        }

                        is ResultState.Failure -> {
                            Napier.e(tag = TAG) { "getJourneyDetails failure ${it.error}" }
                            // An HTTP error keeps its status code: a 404 reply gives
                            // httpStatusCode 404. Any other failure, including a null error, gives
                            // an Error with no code.
                            if (it.error is ResponseException) {
                                _uiState.emit(
                                    PlannerUiState.Error(
                                        httpStatusCode = it.error.response.status.value,
                                        error = it.error.message
                                    )
                                )
                            } else {
                                _uiState.emit(
                                    PlannerUiState.Error(
                                        error = it.error?.message
                                    )
                                )
                            }
                        }
                    }
                }
        }
    }

    fun getOjpById(routeId: Long) {
        // Each call starts its own collection in the view model scope and cancels the earlier
        // one, so an older route's result cannot replace this one's.
        ojpByIdJob?.cancel()
        ojpByIdJob = viewModelScope.coroutineScope.launch {
            servicesSDK.getJourneyDetailsByRouteId(
                routeId
            )
                .onStart {
                    Napier.d(tag = TAG) { "onStart" }
                    _uiState.emit(PlannerUiState.Loading)
                }
                .collect { result ->
                    when (result) {
                        is ResultState.Success -> {
                            Napier.d(tag = TAG) { "success ${result.data}" }
                            result.data.let {
                                _uiState.emit(PlannerUiState.Loaded(it))
                            }
                        }

                        is ResultState.Failure -> {
                            Napier.e(tag = TAG) { "failure ${result.error}" }
                            // Errors here never carry an HTTP status, even for HTTP failures,
                            // unlike getOjpByRequest.
                            _uiState.emit(PlannerUiState.Error(error = result.error?.message))
                        }
                    }
                }
        }

    }

    fun setSelectedJourneyItem(journeyItem: UsableJourneyItem) {
        this.journeyItem = journeyItem
    }

    fun setUserSelectedPlannedJourney(ojpRequestor: OjpRequestor) {
        // Stores the request that plannedOjpRequest exposes, then logs its id and formatted
        // request time.
        _plannedOjpRequest.value = ojpRequestor
        _plannedOjpRequest.value?.let {
            Napier.d(
                "setUserSelectedPlannedJourney set ojp id: ${it.id} " +
                        "requestTime: ${it.requestTime.epochToPresentableTime()} "
            )
        } ?: Napier.d("setUserSelectedPlannedJourney NULL")
    }

    fun printUserSelectedPlannedJourney() {
        // Logs the current selection, or NULL if none has been set yet.
        _plannedOjpRequest.value?.let {
            Napier.d(
                "printUserSelectedPlannedJourney ojp id: ${it.id} " +
                        "requestTime: ${it.requestTime.epochToPresentableTime()} "
            )
        } ?: Napier.d("printUserSelectedPlannedJourney NULL")
    }

    /**
     * Each branch clears just one field; NONE leaves the stations unchanged.
     */
    fun clearSelectedStation(selectionState: SelectingState) {
        if (selectionState == SelectingState.ORIGIN) {
            _plannedStations.value = _plannedStations.value.copy(origin = null)
        } else if (selectionState == SelectingState.DESTINATION) {
            _plannedStations.value = _plannedStations.value.copy(destination = null)
        } else if (selectionState == SelectingState.VIA) {
            _plannedStations.value = _plannedStations.value.copy(viaStation = null)
        } else if (selectionState == SelectingState.AVOID) {
            _plannedStations.value = _plannedStations.value.copy(avoidStation = null)
        } else {
            // do nothing
        }
    }

    fun swapStationSelection() {
        // Swaps only origin and destination; via and avoid stay. For example, origin A with
        // destination null becomes origin null with destination A.
        val tempOrigin = _plannedStations.value.destination
        val tempDestination = _plannedStations.value.origin
        _plannedStations.value =
            _plannedStations.value.copy(origin = tempOrigin, destination = tempDestination)
    }

    fun updatePlannedStations(routePlannerStations: RoutePlannerStations) {
        // Replaces all four stations at once, unlike updateStation. Like the other station edits,
        // it does not save the placeholder.
        _plannedStations.value = routePlannerStations
    }

    fun updateStation(selectionState: SelectingState, stationLocation: StationLocation) {
        // Sets only the field named by selectionState; origin and destination go through helpers
        // that also log.
        when (selectionState) {
            SelectingState.ORIGIN -> setOriginStation(stationLocation)
            SelectingState.DESTINATION -> setDestinationStation(stationLocation)
            SelectingState.VIA -> _plannedStations.value =
                _plannedStations.value.copy(viaStation = stationLocation)

            SelectingState.AVOID -> _plannedStations.value =
                _plannedStations.value.copy(avoidStation = stationLocation)

            SelectingState.NONE -> {// nothing to do
            }
        }
    }

    private fun setOriginStation(stationLocation: StationLocation) {
        Napier.d("setOriginStation $stationLocation")
        _plannedStations.value = _plannedStations.value.copy(origin = stationLocation)
    }

    private fun setDestinationStation(stationLocation: StationLocation) {
        Napier.d("setDestinationStation $stationLocation")
        _plannedStations.value = _plannedStations.value.copy(destination = stationLocation)
    }

    fun updateRouteOptions(routePlannerOptions: RoutePlannerOptions) {
        // Replaces every option at once. It does not touch ojpRequestPlaceholder, so nothing is
        // saved.
        _plannedOptions.value = routePlannerOptions
    }

    fun savePlannerSearchRequest(ojpRequestor: OjpRequestor) {
        Napier.d("savePlannerSearchRequest: $ojpRequestor")
        // Shares uiState with the journey lookups, so its Loading and then RequestSaved or Error
        // replace any Loaded journey currently shown.
        viewModelScope.coroutineScope.launch(exceptionHandler) {
            servicesSDK.saveOjpRequest(ojpRequestor)
                .onStart {
                    _uiState.emit(PlannerUiState.Loading)
                }
                .collect { resultState ->
                    when (resultState) {
                        is ResultState.Success -> {
                            Napier.d(tag = TAG) { "*** saveOjpRequest success ***" }
                            _uiState.emit(PlannerUiState.RequestSaved)
                        }

                        is ResultState.Failure -> {
                            Napier.e(tag = TAG) { "saveOjpRequest failure ${resultState.error}" }
                            _uiState.emit(
                                PlannerUiState.Error(
                                    error = resultState.error?.message
                                )
                            )
                        }
                    }
                }
        }
    }

    fun deletePlannerSearchRequest(id: Long) {
        // Follows the same pattern as the save: Loading, then RequestDeleted or Error in uiState.
        viewModelScope.coroutineScope.launch(exceptionHandler) {
            servicesSDK.removeOjpRequest(id)
                .onStart {
                    _uiState.emit(PlannerUiState.Loading)
                }
                .collect {
                    when (it) {
                        is ResultState.Success -> {
                            Napier.d(tag = TAG) { "*** removeOjpRequest success ***" }
                            _uiState.emit(PlannerUiState.RequestDeleted)
                        }

                        is ResultState.Failure -> {
                            Napier.e(tag = TAG) { "removeOjpRequest failure ${it.error}" }
                            _uiState.emit(
                                PlannerUiState.Error(
                                    error = it.error?.message
                                )
                            )
                        }
                    }
                }
        }
    }

    fun getRouteFavouriteState(ojpRequestor: OjpRequestor) {
        Napier.d(tag = TAG) { "getRouteFavouriteState $ojpRequestor"}
        // No Loading is emitted, so the previous favourite state stays visible until the check
        // returns. A failure becomes None rather than an error, and uiState is left alone.
        viewModelScope.coroutineScope.launch(exceptionHandler) {
            servicesSDK.isRouteFavourite(ojpRequestor)
                .collect { resultState ->
                    when (resultState) {
                        is ResultState.Success -> {
                            Napier.d(tag = TAG) { "isRouteFavourite ${resultState.data}" }
                            _uiRouteFavouriteState.emit(RouteFavouriteState.Loaded(resultState.data))
                        }

                        is ResultState.Failure -> {
                            Napier.w(tag = TAG) { "isRouteFavourite ResultState.Failure"}
                            _uiRouteFavouriteState.emit(RouteFavouriteState.None)
                        }
                    }
                }
        }
    }

    fun updateRoutePlannerStations(routePlannerStations: RoutePlannerStations) {
        Napier.d("updateRoutePlannerStations $routePlannerStations")
        // Replaces only the station fields and keeps the time fields of the current placeholder.
        // The assignment runs the setter, which saves the placeholder.
        ojpRequestPlaceholder = ojpRequestPlaceholder.copy(
                originStation = routePlannerStations.origin,
                destinationStation = routePlannerStations.destination,
                viaStation = routePlannerStations.viaStation,
                avoidStation = routePlannerStations.avoidStation
        )
    }

    fun updateRoutePlannerOptions(routePlannerOptions: RoutePlannerOptions) {
        Napier.d("updateRoutePlannerOptions $routePlannerOptions")
        // Copies four of the options; id and directTrains are not part of the placeholder and are
        // dropped. The assignment triggers a save.
        ojpRequestPlaceholder = ojpRequestPlaceholder.copy(
                requestTime = routePlannerOptions.requestTime,
                timeOption = routePlannerOptions.timeOption,
                timeRequestType = routePlannerOptions.timeRequestType,
                enquiryType = routePlannerOptions.enquiryType
        )
    }

    companion object {
        /**
         * Passed to BaseKMMViewModel and used as the log tag.
         */
        const val TAG = "PlannerViewModel"
    }
}
