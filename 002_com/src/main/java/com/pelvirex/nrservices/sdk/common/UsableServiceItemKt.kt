/*
 * Copies a service item's origin, destination and messages into an NRService record, with the id
 * and service type supplied by the caller.
 */
package com.pelvirex.nrservices.sdk.common

import com.pelvirex.nrservices.database.NRService

fun UsableServiceItem.toNRService(favouriteId: Long, serviceType: String):
        NRService {
    return NRService(
        id = favouriteId,
        serviceType = serviceType,
        origin = departureLocation,
        destination = destinationLocation,
        messages = nrMessages
    )
}
