package com.pelvirex.nrservices.domain

import com.pelvirex.nrservices.cache.GeofencedStationCodes
import com.pelvirex.nrservices.cache.ServicesSettings
import com.pelvirex.nrservices.common.SwappedRouteType
import com.pelvirex.nrservices.sdk.common.UserServiceFavourite
import com.pelvirex.nrservices.sdk.common.canSwapStations
import com.pelvirex.nrservices.sdk.common.shouldProcessGeofenceEvent
import com.pelvirex.nrservices.sdk.common.toGeofences
import com.pelvirex.nrstations.common.StationLocation
import io.github.aakira.napier.Napier

/**
 * A point on the map, in degrees.
 */
data class GeoLocation(
    val latitude: Double,
    val longitude: Double
)

/**
 * A station to register with the device's geofencing; the id is the station's CRS code.
 */
data class Geofence(
    val id: String,
    val geoLocation: GeoLocation
)

/**
 * A geofence the device reports as triggered, named by the CRS code it was registered with.
 */
data class GeofenceEvent(
    val triggerCrs: String
)

fun StationLocation.toGeoLocation() = GeoLocation(
    latitude = latitude,
    longitude = longitude
)

/**
 * Only favourites whose stations can be swapped get geofences: arriving at the destination
 * switches the route round.
 */
internal fun isGeofencable(userServiceFavourite: UserServiceFavourite): Boolean =
    userServiceFavourite.canSwapStations()

/**
 * Keeps the geofenced station codes in settings and switches the favourites' routes when a
 * geofence triggers.
 */
class GeofencesUseCase(
    private val favouritesRepository: FavouritesRepository,
    private val servicesSettings: ServicesSettings,
) {

    companion object {
        const val TAG = "GeofencesUseCase"
    }

    /**
     * Each favourite whose destination is the triggered station gets its stations swapped in the
     * database; station2 of each event is the station the favourite now starts from.
     */
    suspend fun handleGeofenceTrigger(geofenceEvent: GeofenceEvent): List<StationSwitchedEvent> {
        Napier.d(tag = TAG) { "handleGeofenceTrigger ${geofenceEvent.triggerCrs}" }
        return favouritesRepository.getAllFavourites()
            .filter { isGeofencable(it) && it.shouldProcessGeofenceEvent(geofenceEvent.triggerCrs) }
            .map { userServiceFavourite ->
                val switchedFavourite = favouritesRepository.swapRoute(
                    swappedRouteType = SwappedRouteType.STATION,
                    favouriteId = userServiceFavourite.favouriteId
                )
                StationSwitchedEvent(
                    station1 = switchedFavourite.secondaryLocation,
                    station2 = switchedFavourite.primaryLocation
                )
            }
    }

    /**
     * A station shared by several favourites gives one geofence. The codes are added to the
     * geofenced codes in settings.
     */
    fun getAllRegisterableGeofences(userServiceFavourites: List<UserServiceFavourite>): List<Geofence> {
        val geofences = userServiceFavourites.flatMap { it.toGeofences() }.distinctBy { it.id }
        servicesSettings.addGeofences(GeofencedStationCodes(codes = geofences.map { it.id }))
        Napier.d(tag = TAG) { "getAllRegisterableGeofences ${geofences.map { it.id }}" }
        return geofences
    }

    /**
     * The geofenced codes of this favourite that no other favourite still needs. They are removed
     * from the geofenced codes in settings.
     */
    suspend fun getAllRemovableGeofenceCodes(userServiceFavourite: UserServiceFavourite): List<String> {
        val geofencedCodes = servicesSettings.geofences?.codes ?: emptyList()
        val codesInUse = favouritesRepository.getAllFavourites()
            .filter { it.favouriteId != userServiceFavourite.favouriteId }
            .flatMap { it.toGeofences() }
            .map { it.id }
        val removableCodes = userServiceFavourite.toGeofences()
            .map { it.id }
            .distinct()
            .filter { geofencedCodes.contains(it) && !codesInUse.contains(it) }
        servicesSettings.removeGeofences(GeofencedStationCodes(codes = removableCodes))
        Napier.d(tag = TAG) { "getAllRemovableGeofenceCodes $removableCodes" }
        return removableCodes
    }
}
