/*
 * Chooses arrivals or departures, which decides which time fields are read.
 */
package com.pelvirex.nrservices.common

enum class OnRailsServiceType {
    DEPARTURES,
    ARRIVALS,
}
