/*
 * Drives a nearby-departures screen. getNearbyServices finds stations near a coordinate,
 * optionally drops the destination station, asks the services SDK for departures from each
 * remaining station and publishes a map from station distance to presentable service.
 * resolveStationLocation separately turns one CRS code into a station location. Only this class
 * writes the private mutable flows; callers see read-only StateFlows exposed for native code
 * through the NativeCoroutines annotations. Both SDKs come from Koin at construction, while the
 * settings are read each time a request is built or a result is mapped.
 */
package com.pelvirex.nrservices.viewmodels.nearby

import com.pelvirex.nrservices.cache.ServicesSettings
import com.pelvirex.nrservices.common.ServiceRequestOptions
import com.pelvirex.nrservices.common.UserServiceType
import com.pelvirex.nrservices.sdk.NrServicesSDK
import com.pelvirex.nrservices.sdk.ResultState
import com.pelvirex.nrservices.sdk.ServicesSdkDiComponent
import com.pelvirex.nrservices.sdk.common.ServiceRequestor
import com.pelvirex.nrservices.viewmodels.BaseKMMViewModel
import com.pelvirex.nrservices.viewmodels.presentation.ItemHistory
import com.pelvirex.nrservices.viewmodels.presentation.toPresentableService
import com.pelvirex.nrstations.common.NearestStations
import com.pelvirex.nrstations.common.StationDistance
import com.pelvirex.nrstations.common.StationsResultState
import com.pelvirex.nrstations.sdk.NrStationsSDK
import com.rickclephas.kmp.nativecoroutines.NativeCoroutines
import com.rickclephas.kmp.nativecoroutines.NativeCoroutinesState
import com.rickclephas.kmp.observableviewmodel.coroutineScope
import io.github.aakira.napier.Napier
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.SharingStarted
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.map
import kotlinx.coroutines.flow.stateIn
import kotlinx.coroutines.launch
import org.koin.core.component.get

class NearbyServicesViewModel: BaseKMMViewModel(TAG), ServicesSdkDiComponent {
   private var stationsSDK: NrStationsSDK = get()
   private var servicesSDK: NrServicesSDK = get()
   /**
    * Resolved from Koin on first access, which happens only after the first successful station
    * lookup in getNearbyServices.
    */
   private val settings: ServicesSettings by lazy { get<ServicesSettings>() }

   private val _uiState = MutableStateFlow<NearbyServicesUiState>(NearbyServicesUiState.Loading)        // backing property to avoid state updates from other classes
   /**
    * Starts as Loading and mirrors _uiState only while at least one collector is subscribed; the
    * last value is kept for the next subscriber.
    */
   @NativeCoroutines  val servicesUiState: StateFlow<NearbyServicesUiState> = _uiState
      .stateIn(viewModelScope.coroutineScope, SharingStarted.WhileSubscribed(), NearbyServicesUiState.Loading)

   private val _stationLocationState = MutableStateFlow<StationLocationUiState>(StationLocationUiState.Loading)
   @NativeCoroutinesState val stationLocationState: StateFlow<StationLocationUiState> = _stationLocationState
      .stateIn(viewModelScope.coroutineScope, SharingStarted.WhileSubscribed(), StationLocationUiState.Loading)

   /**
    * Each call launches its own collector. Every Success emission replaces the state with
    * Resolved, and every Failure replaces it with an Error that carries only the message text.
    */
   fun resolveStationLocation(crsCode: String) {
      viewModelScope.coroutineScope.launch {
         stationsSDK.getStationLocation(crsCode).collect { stationsResult ->
            when (stationsResult) {
               is StationsResultState.Success -> {
                  // Only the first element of the returned data is used; first() throws if the
                  // result is empty.
                  _stationLocationState.emit(StationLocationUiState.Resolved(stationsResult.data.first()))
               }
               is StationsResultState.Failure -> {
                  _stationLocationState.emit(StationLocationUiState.Error(stationsResult.error?.message))
               }
            }
         }
      }
   }

   /**
    * Removes the destination from the origin stations so that no request has the same origin and
    * destination. With a null destination the list is returned unchanged. For stations A, B and C
    * with destination B, the result is A and C.
    */
   private fun getFilteredStationsList(
      nearestStations: NearestStations,
      destinationCrs: String? = null
   ): List<StationDistance> {
      return if (destinationCrs == null) {
         nearestStations.stationDistances
      } else {
         nearestStations.stationDistances.filter { it.station.crsCode != destinationCrs }
      }
   }
   /**
    * Each call launches a separate coroutine that keeps collecting. Earlier calls are not
    * cancelled, so their emissions can still overwrite _uiState.
    */
   fun getNearbyServices(latitude: Double, longitude: Double, destinationCrs: String? = null) {
      Napier.d(tag = TAG) { "getNearbyServices enter" }

      viewModelScope.coroutineScope.launch {
        stationsSDK.getNearbyStations(latitude, longitude).collect { nearbyStationsResult ->
             when (nearbyStationsResult) {
                 is StationsResultState.Failure -> {
                     Napier.e(tag = TAG) { "error ${nearbyStationsResult.error?.message}" }
                     _uiState.emit(NearbyServicesUiState.Error(nearbyStationsResult.error?.message))
                 }
                 is StationsResultState.Success -> {
                     Napier.d(tag = TAG) { "got stations ${nearbyStationsResult.data.stationDistances.size} "}
                    val filteredStations =   getFilteredStationsList(nearbyStationsResult.data, destinationCrs)
                     // Builds one ServiceRequestor per remaining station, asking for all
                     // departures towards destinationCrs when one is given. numServicesDisplayed
                     // is converted to Long as the service count.
                     servicesSDK
                        .getServices(
                           filteredStations.map { stationDistance ->
                              ServiceRequestor(
                                 originCrs = stationDistance.station.crsCode,
                                 destinationCrs = destinationCrs,
                                 userServiceType = UserServiceType.ALL_DEPARTURES
                              )
                           },
                           ServiceRequestOptions(numServices = settings.numServicesDisplayed.toLong()))
                        .map { serviceResultState ->
                           Pair(
                              nearbyStationsResult.data.stationDistances,
                              serviceResultState
                           )
                        }
                        .collect { pair ->
                           val stationDistances = pair.first
                           // The pair holds the unfiltered station list, so the lookup below can
                           // match any station returned by the nearby search.
                           when(val resultState = pair.second) {
                              is ResultState.Success -> {
                                 Napier.d(tag = TAG) { "getNearbyServices ResultState.Success" }
                                 // Each entry's originCrs is matched back to its StationDistance
                                 // to form the map key. getStationDistance throws if no station
                                 // has that code, and entries that share a station collapse to the
                                 // last one in toMap.
                                 val locationWithServiceData = resultState.data.map { mapLocation ->
                                    stationDistances.getStationDistance(
                                       mapLocation.key.originCrs
                                    ) to mapLocation.value.toPresentableService(
                                       ItemHistory.CURRENT,
                                       settings.showUnknownArrivalTimes,
                                       settings.fastestServicesEnabled
                                    )
                                 }.toMap()
                                 locationWithServiceData.forEach { Napier.d("station: ${it.key.station.stationName} distance: ${it.key.distanceInMiles}") }
                                 // Every services emission replaces the whole state, so the screen
                                 // shows only the latest batch.
                                 _uiState.emit(NearbyServicesUiState.ServicesLoaded(locationWithServiceData))
                              }
                              is ResultState.Failure -> {
                                 Napier.e(tag = TAG) { "error ${resultState.error?.message}" }
                                 _uiState.emit(NearbyServicesUiState.Error(resultState.error?.message))
                              }
                           }
                        }
                 }
             }
         }
      }
   }
   companion object {
      const val TAG = "NearbyServicesViewModel"
   }
}

/**
 * A linear search that returns the first station with the given CRS code; it throws
 * NoSuchElementException when none matches.
 */
internal fun List<StationDistance>.getStationDistance(stationCrsCode: String): StationDistance =
  first { it.station.crsCode == stationCrsCode }
