/*
 * Pairs a service's transport mode with its calling points, either possibly null.
 */
package com.pelvirex.nrservices.common

data class OnRailsCallingPoint(
    val nrServiceType: OnRailsServiceTransportMode?,
    val callingPoints: List<OnRailsCallingPointItem>?
)
