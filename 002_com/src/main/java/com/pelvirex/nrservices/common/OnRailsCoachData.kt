/*
 * Holds one coach's class and id, plus optional toilet and loading details.
 */
package com.pelvirex.nrservices.common

data class OnRailsCoachData constructor(
    val coachClass: String,
    val toiletAvailability: OnRailsToiletAvailability? = null,
    val loadingParameter: Int? = null,
    val coachId: String
)
