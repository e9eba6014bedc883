/*
 * The states a nearby-services screen can show: loading, a map from each nearby station's distance
 * to its presentable service, or an error message.
 */
package com.pelvirex.nrservices.viewmodels.nearby

import com.pelvirex.nrservices.viewmodels.presentation.PresentableService
import com.pelvirex.nrstations.common.StationDistance

sealed interface NearbyServicesUiState {

    data object Loading : NearbyServicesUiState

    data class ServicesLoaded(
        val uiData: Map<StationDistance, PresentableService>,
    ) : NearbyServicesUiState

    data class Error(val error: String?) : NearbyServicesUiState
}
