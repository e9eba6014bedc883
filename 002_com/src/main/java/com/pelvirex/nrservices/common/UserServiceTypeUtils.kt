/*
 * Extension helpers that test whether a UserServiceType is arrival-side, flip it to the opposite
 * direction, and reduce it to a two-valued ServiceType. The JvmName annotation makes Java see them
 * as static methods of UserServiceTypeKt.
 */
@file:JvmName("UserServiceTypeKt")

package com.pelvirex.nrservices.common

/**
 * Only ALL_ARRIVALS and ARRIVALS_FROM_STATION return true, and the combined type returns false.
 */
fun UserServiceType.isArrivalService(): Boolean {
    return this.name == UserServiceType.ARRIVALS_FROM_STATION.name
            || this.name == UserServiceType.ALL_ARRIVALS.name
}

val UserServiceType.swappedServiceType: UserServiceType
    get() = when (this) {
        UserServiceType.ALL_ARRIVALS -> UserServiceType.ALL_DEPARTURES
        UserServiceType.ALL_DEPARTURES -> UserServiceType.ALL_ARRIVALS
        // The combined type has no single opposite, so it becomes ALL_ARRIVALS. Swapping again
        // gives ALL_DEPARTURES, not the starting value.
        UserServiceType.ALL_DEPARTURES_AND_ARRIVALS -> UserServiceType.ALL_ARRIVALS
        UserServiceType.DEPARTURES_TO_STATION -> UserServiceType.ARRIVALS_FROM_STATION
        UserServiceType.ARRIVALS_FROM_STATION -> UserServiceType.DEPARTURES_TO_STATION
    }

fun UserServiceType.toOnRailsServiceType(): ServiceType {
    return when (this) {
        UserServiceType.ALL_ARRIVALS -> ServiceType.ARRIVALS
        UserServiceType.ALL_DEPARTURES -> ServiceType.DEPARTURES
        // Callers must exclude this value or catch the IllegalArgumentException. Station-filtered
        // types keep only their direction.
        UserServiceType.ALL_DEPARTURES_AND_ARRIVALS -> throw (IllegalArgumentException("all services not defined " +
                "for OnRailsServiceType"))
        UserServiceType.DEPARTURES_TO_STATION -> ServiceType.DEPARTURES
        UserServiceType.ARRIVALS_FROM_STATION -> ServiceType.ARRIVALS
    }
}
