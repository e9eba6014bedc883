/*
 * Pairs a toilet's status with a free-text type label.
 */
package com.pelvirex.nrservices.common

data class OnRailsToiletAvailability(
    val toiletStatus: OnRailsToiletStatus,
    val toiletType: String
)
