/*
 * Converts favourites between the database ServiceFavourite and SettingsFavourite, and builds a
 * ServiceFavourite from a UserServiceFavourite. The first two functions copy the same eleven
 * fields by name in opposite directions. The third flattens a required primary location and an
 * optional secondary location into columns.
 */
package com.pelvirex.nrservices.sdk.common

import com.pelvirex.nrservices.database.ServiceFavourite

/**
 * Copies every field unchanged, with no conversion of types or values.
 */
fun ServiceFavourite.toSettingsFavourite(): SettingsFavourite {
   return SettingsFavourite(
           id = id,
           favouriteType = favouriteType,
           primaryCrs = primaryCrs,
           primaryName = primaryName,
           primaryLatitude = primaryLatitude,
           primaryLongitude =  primaryLongitude,
           secondaryCrs = secondaryCrs,
           secondaryName = secondaryName,
           secondaryLatitude = secondaryLatitude,
           secondaryLongitude = secondaryLongitude,
           userServiceType = userServiceType)
}
/**
 * Does the reverse of toSettingsFavourite, so the two stay matched field for field.
 */
fun SettingsFavourite.toServiceFavourite(): ServiceFavourite {
    return ServiceFavourite(
                    id = id,
                    favouriteType = favouriteType,
                    primaryCrs = primaryCrs,
                    primaryName = primaryName,
                    primaryLatitude = primaryLatitude,
                    primaryLongitude =  primaryLongitude,
                    secondaryCrs = secondaryCrs,
                    secondaryName = secondaryName,
                    secondaryLatitude = secondaryLatitude,
                    secondaryLongitude = secondaryLongitude,
                    userServiceType = userServiceType)
            }
fun UserServiceFavourite.toServiceFavourite(): ServiceFavourite {
    return ServiceFavourite(
                id = favouriteId,
                favouriteType = favouriteType.ordinal.toLong(),
                primaryCrs = primaryLocation.crsCode,
                primaryName = primaryLocation.stationName,
                primaryLatitude = primaryLocation.latitude,
                primaryLongitude =  primaryLocation.longitude,
                secondaryCrs =secondaryLocation?.crsCode,
                secondaryName = secondaryLocation?.stationName,
                secondaryLatitude = secondaryLocation?.latitude,
                secondaryLongitude = secondaryLocation?.longitude,
                userServiceType = userServiceType.name)
        }
