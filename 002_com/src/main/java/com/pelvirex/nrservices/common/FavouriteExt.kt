package com.pelvirex.nrservices.common

import com.pelvirex.nrservices.database.ServiceFavourite
import com.pelvirex.nrservices.sdk.common.UserServiceFavourite
import com.pelvirex.nrstations.common.StationLocation
import kotlinx.datetime.Clock
import java.util.concurrent.atomic.AtomicLong

private val lastFavouriteId = AtomicLong(0)

internal fun createServiceFavourite(
    primaryLocation: StationLocation,
    secondaryLocation: StationLocation?,
    userServiceType: UserServiceType,
    favouriteType: FavouriteType
): ServiceFavourite {

    // favouriteType is stored by ordinal and userServiceType by name. Reordering FavouriteType or
    // renaming a UserServiceType constant therefore changes or breaks rows already saved.
    // The id is the creation time in epoch milliseconds, so newer favourites sort first; two made
    // in the same millisecond get consecutive ids, as the insert would replace a row of the same id.
    return ServiceFavourite(
        id = lastFavouriteId.updateAndGet { maxOf(it + 1, Clock.System.now().toEpochMilliseconds()) },
        favouriteType = favouriteType.ordinal.toLong(),
        primaryCrs = primaryLocation.crsCode,
        primaryName = primaryLocation.stationName,
        primaryLatitude = primaryLocation.latitude,
        primaryLongitude = primaryLocation.longitude,
        secondaryCrs = secondaryLocation?.crsCode,
        secondaryName = secondaryLocation?.stationName,
        secondaryLatitude = secondaryLocation?.latitude,
        secondaryLongitude = secondaryLocation?.longitude,
        userServiceType = userServiceType.name
    )
}

internal fun ServiceFavourite.toUserServiceFavourite(): UserServiceFavourite {

    // valueOf throws IllegalArgumentException if the stored name no longer matches a
    // UserServiceType constant.
    val userServiceType = UserServiceType.valueOf(this.userServiceType)
    val primaryLocation = StationLocation(
        stationName = primaryName,
        crsCode = primaryCrs,
        latitude = primaryLatitude,
        longitude = primaryLongitude
    )
    val secondaryLocation = getSecondaryLocation()

    return UserServiceFavourite(
        favouriteId = id,
        favouriteType = if (favouriteType == null) {
            // Rows with no stored favourite type are read back as USER.
            FavouriteType.USER
        } else {
            // The stored ordinal indexes the enum directly, so a value outside its range throws.
            FavouriteType.values()[favouriteType.toInt()]
        },
        primaryLocation = primaryLocation,
        secondaryLocation = secondaryLocation,
        userServiceType = userServiceType
    )
}

private fun ServiceFavourite.getSecondaryLocation(): StationLocation? {
    // The secondary location is rebuilt only when all four fields are present. Any missing field
    // gives null.
    return if (
        this.secondaryCrs == null ||
        this.secondaryName == null ||
        this.secondaryLatitude == null ||
        this.secondaryLongitude == null
    ) null else {
        StationLocation(
            stationName = this.secondaryName,
            crsCode = this.secondaryCrs,
            latitude = this.secondaryLatitude,
            longitude = this.secondaryLongitude
        )
    }
}

internal fun getHashFromServiceDetails(favouriteId: Long, serviceId: String): Int {
    // There is no separator between the two parts. Id 1 with "23" and id 12 with "3" both hash
    // "123".
    return "$favouriteId$serviceId".hashCode()
}
