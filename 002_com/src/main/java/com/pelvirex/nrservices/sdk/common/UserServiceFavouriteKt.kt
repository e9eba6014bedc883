/*
 * Extensions on a favourite build a ServiceRequestor from its station CRS codes, match geofence
 * triggers, swap stations for two-station service types, and build geofences per station. Trigger
 * matching compares the CRS against the requestor's destinationCrs.
 */
package com.pelvirex.nrservices.sdk.common

import com.pelvirex.nrservices.common.UserServiceType
import com.pelvirex.nrservices.domain.Geofence
import com.pelvirex.nrservices.domain.isGeofencable
import com.pelvirex.nrservices.domain.toGeoLocation

internal fun UserServiceFavourite.shouldProcessGeofenceEvent(triggerCrs: String): Boolean =
    triggerCrs == this.toServiceRequestor().destinationCrs

internal fun UserServiceFavourite.toServiceRequestor() = ServiceRequestor(
    primaryLocation.crsCode,
    secondaryLocation?.crsCode,
    userServiceType
)

internal fun UserServiceFavourite.canSwapStations() =
    when (userServiceType) {
        UserServiceType.DEPARTURES_TO_STATION, UserServiceType.ARRIVALS_FROM_STATION -> true
        else -> false
    }

internal fun UserServiceFavourite.swappedStation(): UserServiceFavourite? =
    when (userServiceType) {
        UserServiceType.DEPARTURES_TO_STATION, UserServiceType.ARRIVALS_FROM_STATION -> {
            // Only DEPARTURES_TO_STATION and ARRIVALS_FROM_STATION reach here, and the !! throws
            // if such a favourite has no secondary station.
            UserServiceFavourite(
                favouriteType,
                favouriteId,
                secondaryLocation!!,
                primaryLocation,
                userServiceType
            )
        }
        else -> null
    }

internal fun UserServiceFavourite.toGeofences(): List<Geofence> {
    // A favourite that is not geofencable gives an empty list; otherwise the primary station's
    // geofence comes first, then the secondary's if present, each keyed by CRS code.
    return when (isGeofencable(this)) {
        false -> emptyList()
        true -> buildList {
            val stationLocations = mutableListOf(primaryLocation)
            secondaryLocation?.let { stationLocations.add(it) }

            stationLocations.forEach { stationLocation ->
                add(
                    Geofence(
                        id = stationLocation.crsCode,
                        geoLocation = stationLocation.toGeoLocation()
                    )
                )
            }
        }
    }
}
