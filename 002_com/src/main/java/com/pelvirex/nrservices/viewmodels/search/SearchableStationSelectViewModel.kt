/*
 * Holds the state for choosing an origin and destination station, with a live text search over a
 * station list. The chosen pair lives in _searchedStations, which init seeds once from the
 * placeholder saved under DEFAULT_SEARCH_ID. updateStation, swapStationSelection and
 * clearSelectedStation then edit that pair in place. Saving goes the other way:
 * updateSearchedStations copies stations into liveSearchPlaceholder, and its setter saves the new
 * value through servicesSDK. Separately, stationsList combines the search text with the list given
 * to setAllStations and emits the filtered result.
 */
package com.pelvirex.nrservices.viewmodels.search

import com.pelvirex.nrservices.sdk.ResultState
import com.pelvirex.nrservices.sdk.common.DEFAULT_SEARCH_ID
import com.pelvirex.nrservices.sdk.common.LiveSearchPlaceholder
import com.pelvirex.nrservices.viewmodels.planner.SelectingState
import com.pelvirex.nrservices.viewmodels.select.StationSelectViewModel
import com.pelvirex.nrstations.common.StationLocation
import com.rickclephas.kmp.observableviewmodel.coroutineScope
import io.github.aakira.napier.Napier
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.SharingStarted
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.combine
import kotlinx.coroutines.flow.onStart
import kotlinx.coroutines.flow.stateIn
import kotlinx.coroutines.launch

class SearchableStationSelectViewModel(
    tag: String = "StationSelectViewModel",
) : StationSelectViewModel(
    tag = tag,
) {
    /**
     * True while the search UI is open; onToogleSearch flips it.
     */
    private val _isSearching = MutableStateFlow<Boolean>(false)
    val isSearching = _isSearching.asStateFlow()

    private val _searchText = MutableStateFlow("")
    val searchText = _searchText.asStateFlow()

    /**
     * Every assignment, including the copy made in updateSearchedStations, launches a save of the
     * new value. Setting it does not change searchedStations.
     */
    var liveSearchPlaceholder: LiveSearchPlaceholder = LiveSearchPlaceholder()
        set(value) {
            field = value
            onLiveSearchPlaceholderChanged(value)
        }

    private val _searchedStations = MutableStateFlow(LiveSearchStations())
    /**
     * Shares the selection only while it is collected. A replayExpirationMillis of 0 drops the
     * cached value once the last subscriber leaves, so it restarts from the empty initial value
     * until _searchedStations emits its current value again.
     */
    val searchedStations = _searchedStations
        .stateIn(
            viewModelScope.coroutineScope,
            SharingStarted.WhileSubscribed(replayExpirationMillis = 0),
            LiveSearchStations()
        )

    /**
     * Only ORIGIN and DESTINATION clear a field; VIA, AVOID and NONE leave the selection
     * unchanged.
     */
    fun clearSelectedStation(selectionState: SelectingState) {
        if (selectionState == SelectingState.ORIGIN) {
            _searchedStations.value =
                _searchedStations.value.copy(origin = null)
        } else if (selectionState == SelectingState.DESTINATION) {
            _searchedStations.value =
                _searchedStations.value.copy(destination = null)
        }
    }

    /**
     * Both fields are read from the same snapshot before one assignment writes them, so they swap
     * atomically. A null side simply moves to the other side.
     */
    fun swapStationSelection() {
        val swappedOrigin = _searchedStations.value.destination
        val swappedDestination = _searchedStations.value.origin
        _searchedStations.value =
            _searchedStations.value.copy(origin = swappedOrigin, destination = swappedDestination)
    }

    /**
     * Only the saved placeholder is updated here; _searchedStations keeps its value. Assigning the
     * copy goes through the property setter, which starts the save.
     */
    fun updateSearchedStations(liveSearchStations: LiveSearchStations) {
        liveSearchPlaceholder = liveSearchPlaceholder.copy(
            originStation = liveSearchStations.origin,
            destinationStation = liveSearchStations.destination
        )
    }

    /**
     * Each call launches its own collection in viewModelScope. Failures are logged, not rethrown,
     * and no result changes view model state.
     */
    private fun onLiveSearchPlaceholderChanged(newValue: LiveSearchPlaceholder) {
        viewModelScope.coroutineScope.launch(exceptionHandler) {
            servicesSDK
                .saveSearchPlaceholder(
                    stationSearchPlaceholder = newValue
                )
                .onStart {
                    Napier.d("onStart")
                }
                .collect { resultState ->
                    when (resultState) {
                        is ResultState.Success -> Napier.d("saveSearchPlaceholder success")

                        is ResultState.Failure -> Napier.e(
                            tag = "StationSelectViewModel",
                            message = { "saveSearchPlaceholder error: ${resultState.error?.message}" }
                        )
                    }
                }
        }
    }

    /**
     * Loads the saved placeholder once. Each Success replaces both origin and destination, so a
     * Success that arrives after the user has picked a station overwrites that pick.
     */
    init {
        viewModelScope.coroutineScope.launch(exceptionHandler) {
            servicesSDK
                .getSearchPlaceholderById(DEFAULT_SEARCH_ID)
                .collect { resultState ->
                    when (resultState) {
                        is ResultState.Success -> {
                            Napier.d("*** getSearchPlaceholderById success ***")
                            val placeholder = resultState.data
                            _searchedStations.value =
                                LiveSearchStations(
                                    origin = placeholder.originStation,
                                    destination = placeholder.destinationStation
                                )
                        }

                        is ResultState.Failure -> Napier.e(
                            tag = "StationSelectViewModel",
                            message = { "getSearchPlaceholderById: ${resultState.error?.message}" }
                        )
                    }
                }
        }
    }

    /**
     * VIA, AVOID and NONE are accepted but change nothing.
     */
    fun updateStation(selectionState: SelectingState, stationLocation: StationLocation) {
        when (selectionState) {
            SelectingState.ORIGIN -> {
                setOriginStation(stationLocation)
            }

            SelectingState.DESTINATION -> {
                setDestinationStation(stationLocation)
            }

            SelectingState.VIA -> {
            }

            SelectingState.AVOID -> {
            }

            SelectingState.NONE -> {
            }
        }

    }

    private fun setOriginStation(stationLocation: StationLocation) {
        Napier.d("setOriginStation $stationLocation")
        _searchedStations.value =
            _searchedStations.value.copy(origin = stationLocation)
    }

    private fun setDestinationStation(stationLocation: StationLocation) {
        Napier.d("setDestinationStation $stationLocation")
        _searchedStations.value =
            _searchedStations.value.copy(destination = stationLocation)
    }

    /**
     * allStations only serves as the empty starting list; setAllStations replaces the value rather
     * than filling this list.
     */
    private val allStations = mutableListOf<StationLocation>()
    private val _stationsList = MutableStateFlow<List<StationLocation>>(allStations)
    /**
     * Recomputes whenever the text or the list changes, and blank text passes the whole list.
     * Otherwise a station matches if the text is its three-letter CRS code in any case, or if its
     * name starts with the text ignoring case. For example, "kgx" matches crsCode "KGX" and "lon"
     * matches "London Bridge". Sharing stops 5 s after the last subscriber leaves.
     */
    val stationsList = searchText
        .combine(_stationsList) { text, stationsList ->
            if (text.isBlank()) {
                stationsList
            } else {
                stationsList.filter {
                    text.isCrsCode(it.crsCode) || it.stationName.startsWith(
                        prefix = text,
                        ignoreCase = true
                    )
                }
            }
        }
        .stateIn(
            scope = viewModelScope.coroutineScope,
            started = SharingStarted.WhileSubscribed(5000),
            initialValue = _stationsList.value
        )


    /**
     * Publishes the new list, so stationsList emits. allStations, the first value, is not changed
     * in place: stationsList holds that same object and would see no change to emit.
     */
    fun setAllStations(stationLocations: List<StationLocation>) {
        _stationsList.value = stationLocations
    }

    fun onSearchTextChange(text: String) {
        _searchText.value = text
    }

    /**
     * Closing the search also clears the text, so stationsList falls back to the unfiltered list.
     */
    fun onToogleSearch() {
        _isSearching.value = !_isSearching.value
        if (!_isSearching.value) {
            onSearchTextChange("")
        }
    }

    /**
     * Text of any length other than 3, or a null crsCode, never matches. The uppercased text is
     * compared exactly, so a crsCode stored in lower case would not match.
     */
    private fun String.isCrsCode(crsCode: String?): Boolean {
        if (this.length == 3) {
            val uppercaseText = this.uppercase()
            if (crsCode == uppercaseText) {
                return true
            }
        }
        return false
    }
}
