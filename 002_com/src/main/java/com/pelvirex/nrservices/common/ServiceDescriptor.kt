package com.pelvirex.nrservices.common

import android.os.Parcelable
import com.pelvirex.nrstations.common.StationLocation
import kotlinx.android.parcel.Parcelize

/**
 * Parcelable so a query can travel in a Bundle. Sealed so a when over it stays exhaustive.
 */
sealed class ServiceDescriptor : Parcelable {
    @Parcelize
    data class Departures(val origin: StationLocation) : ServiceDescriptor()

    @Parcelize
    data class Arrivals(val origin: StationLocation) : ServiceDescriptor()

    @Parcelize
    data class AllServices(val origin: StationLocation) : ServiceDescriptor()

    /**
     * Only the two-station variants carry a destination.
     */
    @Parcelize
    data class DeparturesToStation(val origin: StationLocation, val destination: StationLocation) :
        ServiceDescriptor()

    @Parcelize
    data class ArrivalsFromStation(val origin: StationLocation, val destination: StationLocation) :
        ServiceDescriptor()
}
