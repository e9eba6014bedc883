/*
 * Describes a request for train services at an origin station: departures, arrivals or both, with
 * the one-way cases optionally limited to a second station. The sealed type is parcelable so it
 * can be passed in Android bundles. Every extension below reads a descriptor through an exhaustive
 * when. toServiceFavourite and getLocations rely on getOrigin and getDestination.
 * toServiceFavourite stores the user service type by enum name.
 */
package com.pelvirex.nrservices.common

import android.os.Parcelable
import com.pelvirex.nrstations.common.StationLocation
import kotlinx.android.parcel.Parcelize
import com.pelvirex.nrservices.database.ServiceFavourite
import kotlinx.datetime.Clock

sealed class ServiceDescriptor : Parcelable {
    @Parcelize
    data class Departures(val origin: StationLocation) : ServiceDescriptor()

    @Parcelize
    data class Arrivals(val origin: StationLocation) : ServiceDescriptor()

    @Parcelize
    data class AllServices(val origin: StationLocation) : ServiceDescriptor()

    @Parcelize
    data class DeparturesToStation(val origin: StationLocation, val destination: StationLocation) :
        ServiceDescriptor()

    @Parcelize
    data class ArrivalsFromStation(val origin: StationLocation, val destination: StationLocation) :
        ServiceDescriptor()
}

/**
 * True only for the two arrival cases, so AllServices counts as not an arrival service.
 */
val ServiceDescriptor.isArrivalService : Boolean get() = (this is ServiceDescriptor.Arrivals || this is ServiceDescriptor.ArrivalsFromStation)

/**
 * Uses the current wall clock as the timestamp and the favourite type's ordinal as the order, so
 * reordering FavouriteType constants changes the values produced. The destination fields stay null
 * for single-station cases.
 */
fun ServiceDescriptor.toServiceFavourite(favouriteType: FavouriteType ): ServiceFavourite {
    val origin = this.getOrigin()
    val destination = this.getDestination()
    return ServiceFavourite(
        time = Clock.System.now().toEpochMilliseconds(),
        order = favouriteType.ordinal.toLong(),
        originCrsCode = origin.crsCode,
        originStationName =  origin.stationName,
        originLat = origin.latitude,
        originLng = origin.longitude,
        destCrsCode = destination?.crsCode,
        destStationName = destination?.stationName,
        destlat = destination?.latitude,
        destLng = destination?.longitude,
        serviceType = this.toUserServiceType().name
    )
}

fun ServiceDescriptor.getOrigin(): StationLocation = when (this) {
    is ServiceDescriptor.Departures -> this.origin
    is ServiceDescriptor.Arrivals -> this.origin
    is ServiceDescriptor.AllServices -> this.origin
    is ServiceDescriptor.DeparturesToStation -> this.origin
    is ServiceDescriptor.ArrivalsFromStation -> this.origin
}
/**
 * Null exactly for Departures, Arrivals and AllServices.
 */
fun ServiceDescriptor.getDestination() : StationLocation? =  when (this) {
    is ServiceDescriptor.Departures -> null
    is ServiceDescriptor.Arrivals -> null
    is ServiceDescriptor.AllServices -> null
    is ServiceDescriptor.DeparturesToStation -> this.destination
    is ServiceDescriptor.ArrivalsFromStation -> this.destination
}

/**
 * Origin always comes first. For example, DeparturesToStation(A, B) gives [A, B] and Departures(A)
 * gives [A].
 */
fun ServiceDescriptor.getLocations(): List<StationLocation> {
    return when (val destination = this.getDestination()) {
        null -> listOf(this.getOrigin())
        else -> listOf(this.getOrigin(), destination)
    }
}

/**
 * The result's name is what toServiceFavourite stores, so renaming UserServiceType constants
 * changes favourite records.
 */
fun ServiceDescriptor.toUserServiceType() : UserServiceType =
    when (this) {
        is ServiceDescriptor.Departures -> UserServiceType.ALL_DEPARTURES
        is ServiceDescriptor.DeparturesToStation -> UserServiceType.DEPARTURES_TO_STATION
        is ServiceDescriptor.Arrivals -> UserServiceType.ALL_ARRIVALS
        is ServiceDescriptor.ArrivalsFromStation -> UserServiceType.ARRIVALS_FROM_STATION
        is ServiceDescriptor.AllServices -> UserServiceType.ALL_DEPARTURES_AND_ARRIVALS
    }

/**
 * This mapping loses information, because Departures and DeparturesToStation both give DEPARTURES.
 * AllServices throws IllegalArgumentException, so callers must exclude that case first.
 */
fun ServiceDescriptor.toOnRailsServiceType(): OnRailsServiceType = when (this) {
    is ServiceDescriptor.Departures -> OnRailsServiceType.DEPARTURES
    is ServiceDescriptor.DeparturesToStation -> OnRailsServiceType.DEPARTURES
    is ServiceDescriptor.Arrivals -> OnRailsServiceType.ARRIVALS
    is ServiceDescriptor.ArrivalsFromStation -> OnRailsServiceType.ARRIVALS
    is ServiceDescriptor.AllServices -> throw IllegalArgumentException("all services not defined for OnRailsServiceType")
}
