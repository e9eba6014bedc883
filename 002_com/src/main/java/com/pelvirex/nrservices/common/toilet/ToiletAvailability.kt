package com.pelvirex.nrservices.common.toilet

/**
 * Toilet availability details for a station.
 *
 * @param toiletStatus Current status of the toilets (null if unknown)
 * @param toiletType Type of toilets available
 */
data class ToiletAvailability(
    val toiletStatus: ToiletStatus?,
    val toiletType: String?
)
