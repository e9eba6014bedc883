/*
 * Holds one leg of a journey as an immutable value: origin and destination by code and name,
 * scheduled times, optional real-time times and platforms, and travel mode.
 */
package com.pelvirex.nrservices.database

data class OjpJourneyLeg(
    val id: Long,
    val journeyRefId: Long,
    val originCrs: String,
    val originName: String,
    val destinationCrs: String,
    val destinationName: String,
    val originPlatform: String?,
    val destinationPlatform: String?,
    val realTimeClassification: String?,
    val trainOperatorName: String?,
    val travelMode: String,
    val departureTime: Long,
    val arrivalTime: Long,
    val realTimeDepartureTime: Long?,
    val realTimeArrivalTime: Long?,
    val tripDuration: Long,
    val tflInformation: String?
)
