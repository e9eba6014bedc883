/*
 * Couples one stop's location with its times, which getCallingPointTime reads.
 */
package com.pelvirex.nrservices.common

data class OnRailsCallingPointItem(
    val serviceLocation: OnRailsServiceLocation,
    val serviceTime: OnRailsServiceTime
)
