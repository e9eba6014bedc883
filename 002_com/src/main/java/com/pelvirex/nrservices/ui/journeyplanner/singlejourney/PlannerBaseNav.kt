/*
 * Defines the two argument shapes for journey planner navigation as one sealed, serializable
 * hierarchy, so a destination can take either kind and branch on its subtype.
 */
package com.pelvirex.nrservices.ui.journeyplanner.singlejourney

import kotlinx.serialization.Serializable

/**
 * Serializable navigation arguments for the journey planner.
 */
@Serializable
sealed class PlannerBaseNav {
    /**
     * Identifies stations by Crs codes; trainOperator may be left out and then defaults to an
     * empty string.
     */
    @Serializable
    data class PlannerTrainNav(
        val originCrs:      String,
        val destinationCrs: String,
        val departureTime:  Long,
        val arrivalTime:    Long,
        val trainOperator:  String = "",
    ) : PlannerBaseNav()

    /**
     * Uses place names instead of codes and carries travelMode as a plain Int; providerTravelInfo
     * defaults to empty.
     */
    @Serializable
    data class PlannerNonOjpNav(
        val originName:        String,
        val destinationName:   String,
        val departureTime:     Long,
        val arrivalTime:       Long,
        val travelMode:        Int,
        val providerTravelInfo:String  = "",
    ) : PlannerBaseNav()
}
