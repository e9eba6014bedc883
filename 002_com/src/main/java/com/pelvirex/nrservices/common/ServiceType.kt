package com.pelvirex.nrservices.common

/**
 * Whether services are looked at as departures or arrivals
 */
enum class ServiceType {
    /**
     * Selects std/etd over sta/eta when a ServiceTime is built.
     */
    DEPARTURES,
    ARRIVALS
}
