/*
 * Holds one walking leg's start and end names and its departure and arrival times.
 */
package com.pelvirex.nrservices.sdk.common

data class WalkingJourneyLeg(
    val originName: String,
    val destinationName: String,
    val departureTime: Long,
    val arrivalTime: Long,
)
