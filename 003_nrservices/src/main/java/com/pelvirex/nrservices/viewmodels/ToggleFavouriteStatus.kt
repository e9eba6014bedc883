/*
 * Toggles a user favourite through the services SDK and passes each result to a collector that
 * updates the favourite state; collect suspends until the SDK flow completes.
 */
package com.pelvirex.nrservices.viewmodels

import com.pelvirex.nrservices.common.FavouriteType
import com.pelvirex.nrservices.sdk.common.ServiceRequestor
import com.pelvirex.nrstations.common.StationLocation

internal suspend fun ServicesViewModel.toggleFavouriteStatus(
    favouriteId: Long?,
    originLocation: StationLocation,
    destinationLocation: StationLocation,
    serviceRequestor: ServiceRequestor,
) {
    // A non-null id marks an existing favourite, so it is removed; the locations and requestor are
    // only read when saving.
    if (favouriteId != null) {
        servicesSDK
            .removeFavourite(favouriteId)
            .collect(FavouriteStatusCollector(viewModel = this))
    } else {
        servicesSDK
            .saveFavourite(
                originLocation = originLocation,
                destination = destinationLocation,
                favouriteType = FavouriteType.USER,
                userServiceType = serviceRequestor.userServiceType
            )
            .collect(FavouriteSavedCollector(viewModel = this))
    }
}
