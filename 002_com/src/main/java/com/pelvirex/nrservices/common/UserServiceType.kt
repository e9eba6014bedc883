/*
 * Five service kinds: departures, arrivals, or both, optionally filtered by a station.
 */
package com.pelvirex.nrservices.common

enum class UserServiceType{
    ALL_DEPARTURES, ALL_ARRIVALS, ALL_DEPARTURES_AND_ARRIVALS, DEPARTURES_TO_STATION, ARRIVALS_FROM_STATION
}
