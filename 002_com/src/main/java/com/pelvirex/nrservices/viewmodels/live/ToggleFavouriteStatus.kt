/*
 * Toggles a service's favourite status through the SDK. A non-null favourite id means the
 * favourite exists, so it is removed. A null id saves a new user favourite for the origin, the
 * optional destination and the requestor's service type. Each SDK flow is collected until it
 * completes by a collector that publishes the outcome.
 */
package com.pelvirex.nrservices.viewmodels.live

import com.pelvirex.nrservices.common.FavouriteType
import com.pelvirex.nrservices.sdk.common.ServiceRequestor
import com.pelvirex.nrstations.common.StationLocation

internal suspend fun toggleFavouriteStatus(
    favouriteId: Long?,
    viewModel: ServicesViewModel,
    originLocation: StationLocation,
    destinationLocation: StationLocation?,
    serviceRequestor: ServiceRequestor
) {
    if (favouriteId != null) {
        viewModel.servicesSDK
            .removeFavourite(favouriteId)
            .collect(FavouriteRemovedCollector(viewModel))
    } else {
        viewModel.servicesSDK
            .saveFavourite(
                originLocation,
                destinationLocation,
                FavouriteType.USER,
                serviceRequestor.userServiceType
            )
            .collect(FavouriteSavedCollector(viewModel))
    }
}
